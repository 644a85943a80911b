/*
 * Declares the HTTP API as a Retrofit interface: Retrofit.start builds the implementation, each
 * method returns an unsent Call that the caller must enqueue or execute, and Gson turns JSON
 * response bodies into the declared return types. Multipart methods send each entry of the given
 * map as a form part, so the keys must match the field names the server reads. Every path begins
 * with a slash, so Retrofit resolves it against the host of the base URL and drops any path the
 * base URL carries. Path values are URL-encoded into the URL.
 */
package rd.marqer.http.retrofit2;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rd.marqer.entity.APIResponse;
import rd.marqer.entity.Location;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.SheetList;
import rd.marqer.entity.State;
import rd.marqer.entity.UserDetails;
import rd.marqer.entity.serializable.SerializableReminder;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface Marqer {

    /* Users */

    @POST("/api/v1/session/auth")
    Call<UserDetails> auth();

    /**
     * Sends the registration fields as multipart parts and parses the response body as
     * UserDetails.
     */
    @Multipart
    @POST("/api/v1/users/insert")
    Call<UserDetails> register(@PartMap Map<String, RequestBody> params);


    /* Users employees */

    @GET("/api/v1/users/{userId}")
    Call<UserDetails> getUserById(@Path("userId") int userId);

    /**
     * Returns a list rather than one user, so an empty JSON array gives an empty list.
     */
    @GET("/api/v1/employees/{userId}")
    Call<List<UserDetails>> getUserEmployees(@Path("userId") int userId);

    @Multipart
    @POST("/api/v1/employees")
    Call<UserDetails> insertEmployee(@PartMap Map<String, RequestBody> params);

    /**
     * Call<Void> discards any response body, so success has to be read from the response status
     * code.
     */
    @DELETE("/api/v1/employees/{userId}/{employeeId}")
    Call<Void> deleteEmployee(@Path("userId") int userId,
                              @Path("employeeId") int employeeId);

    @Multipart
    @POST("/api/v1/users/reset-password")
    Call<UserDetails> resetPassword(@PartMap Map<String, RequestBody> params);


    /* Users locations */

    @GET("/api/v1/locations/{userId}")
    Call<List<Location>> getUserLocations(@Path("userId") int userId);

    @Multipart
    @POST("/api/v1/locations")
    Call<Location> insertLocation(@PartMap Map<String, RequestBody> params);

    @DELETE("/api/v1/locations/{userId}/{locationId}")
    Call<Void> deleteLocation(@Path("userId") int userId,
                              @Path("locationId") int locationId);

    /**
     * Both ids go into the path, userId first and objectId second.
     */
    @GET("/api/v1/locations/{userId}/{objectId}/history")
    Call<List<Location>> getObjectLocationsHistory(@Path("userId") int userId,
                                                   @Path("objectId") int objectId);

    /* Users objects */

    @GET("/api/v1/objects/{userId}")
    Call<List<ObjectsDetail>> getUserObjects(@Path("userId") int userId);

    /**
     * objectCode is a String and is URL-encoded into a single path segment, so characters such as
     * slashes or spaces do not split it.
     */
    @GET("/api/v1/objects/{userId}/{objectCode}")
    Call<ObjectsDetail> getUserObjectByCode(@Path("userId") int userId,
                                            @Path("objectCode") String objectCode);

    /**
     * Unlike the multipart methods, this sends the object as a JSON body serialized by Gson, with
     * both ids in the path.
     */
    @PATCH("/api/v1/objects/{userId}/{objectId}")
    Call<APIResponse> saveObject(@Path("userId") int userId,
                                 @Path("objectId") int objectId,
                                 @Body ObjectsDetail objectsDetail);

    @DELETE("/api/v1/objects/{userId}/{objectId}")
    Call<APIResponse> deleteObject(@Path("userId") int userId,
                                   @Path("objectId") int objectId);

    /**
     * The file part and the map parts travel in one multipart request; the caller builds the
     * MultipartBody.Part with its own field name and file name.
     */
    @Multipart
    @POST("/api/v1/objects/image/upload")
    Call<APIResponse> uploadFile(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);


    /* Users sheets */

    @Multipart
    @POST("/api/v1/sheets")
    Call<List<SheetList>> insertSheet(@PartMap Map<String, RequestBody> params);

    @GET("/api/v1/sheets/{userId}")
    Call<List<SheetList>> getSheets(@Path("userId") int userId);


    /* Users relations */

    @Multipart
    @POST("/api/v1/relations")
    Call<Void> insertRelation(@PartMap Map<String, RequestBody> params);


    /* State logs */

    @Multipart
    @POST("/api/v1/states")
    Call<Void> insertLog(@PartMap Map<String, RequestBody> params);

    @GET("/api/v1/states/{userId}/{objectCode}/history")
    Call<List<State>> getObjectStatesHistory(@Path("userId") int userId,
                                             @Path("objectCode") String objectCode);


    /* Reminders (notifications) */

    @Multipart
    @POST("/api/v1/reminders")
    Call<SerializableReminder> insertReminder(@PartMap Map<String, RequestBody> params);

    /**
     * Sends no body; ReminderReceiver calls this after showing a reminder and ignores the result.
     */
    @PATCH("/api/v1/reminders/{userId}/{objectId}")
    Call<APIResponse> finishReminder(@Path("userId") int userId,
                                     @Path("objectId") int objectId);

    @DELETE("/api/v1/reminders/{userId}/{objectId}")
    Call<APIResponse> deleteReminder(@Path("userId") int userId,
                                     @Path("objectId") int objectId);


    /* Support (feedback) */

    @Multipart
    @POST("/api/v1/feedback")
    Call<APIResponse> feedback(@PartMap Map<String, RequestBody> params);
}
