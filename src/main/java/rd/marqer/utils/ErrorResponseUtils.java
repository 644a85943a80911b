/*
 * Turns a failed Retrofit response's error body, a JSON object with "status" and "message" fields,
 * into an APIResponse.
 */
package rd.marqer.utils;

import org.json.JSONObject;

import rd.marqer.entity.APIResponse;

import retrofit2.Response;

public class ErrorResponseUtils {

    public static APIResponse parseError(Response<?> response) {
        String statusMessage = "error";
        String errorMessage = "Unable to parse error";

        try {
            String errorJson = response.errorBody().string();
            if(errorJson != null) {
                JSONObject errorObj = new JSONObject(errorJson);
                statusMessage = errorObj.getString("status");
                errorMessage = errorObj.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new APIResponse.Builder()
                .success(statusMessage)
                .messages(errorMessage)
                .build();
        
    }

}
