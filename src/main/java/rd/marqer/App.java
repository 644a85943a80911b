package rd.marqer;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import rd.marqer.entity.UserDetails;
import rd.marqer.http.retrofit2.Marqer;
import rd.marqer.http.retrofit2.Retrofit;

public class App extends Application {

    public static Context applicationContext;
    public static boolean debug = false;

    private static Marqer api;
    private static UserDetails user;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }

    public static Marqer getApi() {
        if (api == null) {
            api = new Retrofit().start();
        }
        return api;
    }

    // The signed-in user (a static getUser() would clash with Context.getUser() of the Android the app runs on)
    public static UserDetails getUser_2() {
        return user;
    }

    public static void setUser(UserDetails user) {
        App.user = user;
    }

    // Debug messages: shown only when debug is on
    public static void logToast(Context context, String message) {
        if (debug) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void logToast(String message) {
        logToast(applicationContext, message);
    }
}
