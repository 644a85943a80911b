/*
 * Models the status/message JSON the server sends back and turns failed Retrofit responses into
 * on-screen warnings. showError reads the error body with Gson into this class and shows a danger
 * toast only when the status is the error constant. The Builder is the only way to create
 * instances in code, setting status and message through chained calls.
 */
package rd.marqer.entity;

import android.content.Context;

import com.google.gson.Gson;

import rd.marqer.services.Toaster;

import retrofit2.Response;

public class APIResponse {

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_ERROR = "error";

    private int statusCode;
    private String status;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public static void showError(Response response, Context context) {
        if (response.errorBody() != null) {
            Gson gson = new Gson();
            // Gson fills status, message and statusCode by matching JSON keys to these field
            // names.
            APIResponse r = gson.fromJson(response.errorBody().charStream(), APIResponse.class);
            // Bodies that are not JSON objects of this shape, or whose status differs, show
            // nothing.
            if (r != null && STATUS_ERROR.equals(r.getStatus())) {
                Toaster.showDanger(context, r.getMessage());
            }
        }
    }

    /**
     * Private, so code outside this class gets instances only through Builder.
     */
    private APIResponse(Builder builder) {
        this.status = builder.status;
        this.message = builder.message;
    }

    public static class Builder {

        private int statusCode;
        private String status;
        private String message;

        /**
         * Stores whatever status string is passed, not only STATUS_SUCCESS.
         */
        public Builder success(String status) {
            this.status = status;
            return this;
        }

        public Builder messages(String messages) {
            this.message = messages;
            return this;
        }

        public Builder defaultError() {
            this.message = "Something went wrong, try later";
            return this;
        }

        public APIResponse build() {
            return new APIResponse(this);
        }
    }
}
