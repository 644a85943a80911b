/*
 * Calls the server directly, with no screen involved, to check registration, lookup by id,
 * password reset and image upload.
 */
package rd.marqer;

import static org.junit.Assert.assertEquals;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;

import rd.marqer.entity.ObjectsDetail;
import rd.marqer.http.retrofit2.Retrofit;

// The calls that no screen makes yet
public class ApiTest extends AppDriver {

    @Test
    public void registerResetPasswordUserByIdAndImageUpload() throws Exception {
        String login = newLogin();
        user = register(login);
        assertEquals(login, user.getLogin());
        assertEquals(user.getEmail(), call(App.getApi().getUserById(user.getId())).getEmail());

        // After the reset, auth must answer 401 for the old password and 200 for the new one.
        call(App.getApi().resetPassword(form("email", user.getEmail(), "password", "changed")));
        Retrofit.setToken(Credentials.basic(login, PASSWORD));
        assertEquals(401, App.getApi().auth().execute().code());
        Retrofit.setToken(Credentials.basic(login, "changed"));
        assertEquals(200, App.getApi().auth().execute().code());

        // The first of the 24 objects that a new sheet gives.
        ObjectsDetail object = createObjects().get(0);
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}));
        // The file goes with the object and user ids as form parts; the object then reports its
        // image at /upload/<id>/photo.jpg.
        call(App.getApi().uploadFile(file, form("objectId", object.getId(), "userId", "" + user.getId())));
        assertEquals("/upload/" + object.getId() + "/photo.jpg", onServer(object).getImage());
    }
}
