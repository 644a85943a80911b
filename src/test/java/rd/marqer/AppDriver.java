package rd.marqer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.MarqerBackend;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rd.marqer.activities.JournalActivity;
import rd.marqer.activities.MainActivity;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.UserDetails;
import rd.marqer.http.retrofit2.Retrofit;
import retrofit2.Call;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// What the tests share: the backend stand-in on this machine, a signed-in user, and the host's part
// (starting the activities that the app starts, touching the screen, running the main looper).
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    static final String PASSWORD = "secret";
    private static int users;
    static MarqerBackend backend;

    static {
        try {
            backend = MarqerBackend.start(0);
            System.setProperty("marqer.api", backend.url());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    UserDetails user;

    @Before
    public void signOut() {
        App.setUser(null);
        Retrofit.setToken("");
    }

    static Map<String, RequestBody> form(String... namesAndValues) {
        Map<String, RequestBody> form = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.put(namesAndValues[i], RequestBody.create(MediaType.parse("text/plain"), namesAndValues[i + 1]));
        }
        return form;
    }

    static <T> T call(Call<T> call) throws Exception {
        return call.execute().body();
    }

    static UserDetails register(String login) throws Exception {
        return call(App.getApi().register(form("login", login, "password", PASSWORD, "email", login + "@example.com", "name", "Name " + login)));
    }

    static String newLogin() {
        return "user" + (++users) + "x" + System.nanoTime();
    }

    // Registers a new user and signs in on the launcher screen; answers the objects screen it opens
    <T extends Activity> T signIn() throws Exception {
        user = register(newLogin());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.login)).setText(user.getLogin());
        ((EditText) main.findViewById(R.id.password)).setText(PASSWORD);
        main.findViewById(R.id.sign_in).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main);
    }

    // The host's part: starts the activity that the given one asked for
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    // The journal screen with one of its menu's screens
    static JournalActivity journal(int menuItem) {
        JournalActivity journal = Robolectric.buildActivity(JournalActivity.class).setup().get();
        shadowOf(journal).clickMenuItem(menuItem);
        journal.getSupportFragmentManager().executePendingTransactions();
        return journal;
    }

    // Runs the main looper until the condition holds (the app's calls answer on other threads)
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    static void idleFor(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void assertText(String expected, View view) {
        assertEquals(expected, ((android.widget.TextView) view).getText().toString());
    }

    // A sheet of 24 new objects for the signed-in user
    List<ObjectsDetail> createObjects() throws Exception {
        call(App.getApi().insertSheet(form("userId", "" + user.getId(), "sheetSize", "24")));
        return call(App.getApi().getUserObjects(user.getId()));
    }

    // The object as the server has it now
    ObjectsDetail onServer(ObjectsDetail object) throws Exception {
        return call(App.getApi().getUserObjectByCode(user.getId(), object.getCode()));
    }

    // Swipes the first row away and undoes it, then swipes it away for good: the server keeps it until the snackbar goes
    static void swipeUndoThenDelete(Activity screen, RecyclerView list, Callable<Integer> onServer) throws Exception {
        int count = list.getAdapter().getItemCount();
        swipeAndTapButton(list, 0);
        assertEquals(count - 1, list.getAdapter().getItemCount());
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idleFor(5);
        assertEquals(count, list.getAdapter().getItemCount());
        assertEquals(count, (int) onServer.call());

        swipeAndTapButton(list, 0);
        idleFor(5);
        await(() -> onServer.call() == count - 1);
    }

    // Swipes a row to the left with the finger, then taps the button that it uncovers
    static void swipeAndTapButton(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float y = (row.getTop() + row.getBottom()) / 2f;
        float from = list.getWidth() - 5;
        touch(list, MotionEvent.ACTION_DOWN, from, y);
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, from - step * from / 10 + 1, y);
        }
        touch(list, MotionEvent.ACTION_UP, 1, y);
        idleFor(2);
        touch(list, MotionEvent.ACTION_DOWN, row.getRight() - 5, y);
        touch(list, MotionEvent.ACTION_UP, row.getRight() - 5, y);
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
    }
}
