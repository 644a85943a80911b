/*
 * Builds the Marqer client and attaches the current auth token and a device label as headers to
 * every outgoing request.
 */
package rd.marqer.http.retrofit2;

import android.os.Build;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.converter.gson.GsonConverterFactory;

public class Retrofit {

    /**
     * Reads the API root from the marqer.api system property and falls back to the default address
     * when the property is not set.
     */
    public final static String BASE_URL = System.getProperty("marqer.api", "https://app-backend.example");
    private static String token = "";

    public Marqer start() {
        // Each call to start builds a new OkHttp client and a new Retrofit instance.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Adds the auth token and device info headers to every request
        httpClient.addInterceptor(chain -> {
            String deviceName = android.os.Build.MANUFACTURER + " " + Build.MODEL;
            Request    original     = chain.request();
            // The token is read when each request runs, not when start is called, so a later
            // setToken also affects clients built earlier.
            Request    request      = original.newBuilder()
                    .addHeader("Authorization", token)
                    .addHeader("Device", deviceName)
                    .addHeader("X-Powered-by", "Marqer v1.2.0")
                    .build();
            return chain.proceed(request);
        });

        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        return retrofit.create(Marqer.class);
    }

    public static void setToken(String token) {
        Retrofit.token = token;
    }
}
