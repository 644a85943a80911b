// The app's start on these machines, where Robolectric stands in for the Android device (the host):
// starts the backend stand-in (or uses the one that -Dmarqer.api names), opens the launcher screen
// (MainActivity) and prints what it shows. With -Dlogin and -Dpassword it signs in (registering that
// user first on a backend it started itself) and prints the screen that opens. It does the host's part:
// starting activities the app asks for and running its main looper. It is not a test.
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.MarqerBackend;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {

        @Test
        public void run() throws Exception {
            String login = System.getProperty("login", "");
            String password = System.getProperty("password", "");
            if (System.getProperty("marqer.api", "").isEmpty()) {
                System.setProperty("marqer.api", MarqerBackend.start(0).url());
                if (!login.isEmpty()) {
                    Map<String, RequestBody> form = new LinkedHashMap<>();
                    form.put("login", RequestBody.create(MediaType.parse("text/plain"), login));
                    form.put("password", RequestBody.create(MediaType.parse("text/plain"), password));
                    form.put("email", RequestBody.create(MediaType.parse("text/plain"), login + "@example.com"));
                    System.out.println("registered on the backend stand-in: " + App.getApi().register(form).execute().code());
                }
            }
            System.out.println("backend: " + System.getProperty("marqer.api"));
            // Android starts the app's content providers with its process
            Robolectric.setupContentProvider(PicassoProvider.class);

            Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            print(screen);
            if (login.isEmpty()) return;

            ((EditText) screen.findViewById(R.id.login)).setText(login);
            ((EditText) screen.findViewById(R.id.password)).setText(password);
            screen.findViewById(R.id.sign_in).performClick();
            run(5000);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            run(2000);
            print(screen);
        }

        // Runs the main looper while the app's calls are answered
        private static void run(long millis) throws InterruptedException {
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(getMainLooper()).idle();
            }
        }

        private static void print(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CharSequence hint = textView.getHint() == null ? "" : "[" + textView.getHint() + "]";
                String text = textView.getText().length() > 0 ? textView.getText().toString() : hint.toString();
                System.out.println(view.getClass().getSimpleName() + ": " + text);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
