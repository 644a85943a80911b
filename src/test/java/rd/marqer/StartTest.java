/*
 * Robolectric tests of the app's screen flow once a user is signed in. They cover the launcher and
 * sign-in errors, the bottom menu that moves between the journal, objects and scan activities, and
 * the journal's side menu that swaps fragments. Each test checks which fragment fills
 * R.id.frame_container through shown.
 */
package rd.marqer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import rd.marqer.activities.JournalActivity;
import rd.marqer.activities.MainActivity;
import rd.marqer.activities.ObjectsActivity;
import rd.marqer.activities.ScanActivity;
import rd.marqer.ui.employees.EmployeesFragment;
import rd.marqer.ui.feedback.FeedbackFragment;
import rd.marqer.ui.location.LocationsList;
import rd.marqer.ui.objects.fragments.ObjectsList;
import rd.marqer.ui.scan.ScanFragment;
import rd.marqer.ui.sheet.SheetFragment;

public class StartTest extends AppDriver {

    /**
     * Gives the fragment now in the frame container, or null when there is none, so the instanceof
     * checks then fail rather than throw.
     */
    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void signingInOpensTheObjectsScreenWithTheUsersToken() throws Exception {
        ObjectsActivity objects = signIn();
        assertTrue(shown(objects) instanceof ObjectsList);
        // The user the driver registered must be the one App keeps as signed in.
        assertEquals(user.getId(), App.getUser_2().getId());
        // signed in, the launcher goes straight on to the objects screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity hands back the intent that the launcher started, and null if it
        // started none.
        assertEquals(ObjectsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInErrorsShowAndOpenNothing() throws Exception {
        String login = newLogin();
        register(login);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both fields are still empty here, and the toast is read without waiting, so this error
        // must be shown at once on the click.
        main.findViewById(R.id.sign_in).performClick();
        assertEquals(main.getString(R.string.sign_in_error_empty), toast());

        ((EditText) main.findViewById(R.id.login)).setText(login);
        ((EditText) main.findViewById(R.id.password)).setText("wrong");
        main.findViewById(R.id.sign_in).performClick();
        // The wrong password is rejected by the server's reply, which comes later, so the test
        // waits for the backend's 401 message.
        await(() -> "Неверный логин или пароль".equals(toast()));
        // A failed sign-in must store no user and start no screen.
        assertNull(App.getUser_2());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bottomMenuSwitchesJournalObjectsAndScan() throws Exception {
        ObjectsActivity objects = signIn();
        ((BottomNavigationView) objects.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_journal);
        // Each bottom-menu item starts another activity rather than swapping a fragment, so the
        // started activity is opened and its first fragment is checked.
        JournalActivity journal = next(objects);
        assertTrue(shown(journal) instanceof SheetFragment);

        ((BottomNavigationView) journal.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_scan);
        ScanActivity scan = next(journal);
        assertTrue(shown(scan) instanceof ScanFragment);

        ((BottomNavigationView) scan.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_objects);
        assertTrue(shown(next(scan)) instanceof ObjectsList);
    }

    @Test
    public void journalOpensItsFourScreens() throws Exception {
        signIn();
        JournalActivity journal = Robolectric.buildActivity(JournalActivity.class).setup().get();
        int[] items = {R.id.journal_locations, R.id.journal_employees, R.id.journal_feedback, R.id.journal_sheets};
        Class<?>[] screens = {LocationsList.class, EmployeesFragment.class, FeedbackFragment.class, SheetFragment.class};
        // items and screens are parallel arrays, so index i pairs a menu item with the fragment
        // class it must show.
        for (int i = 0; i < items.length; i++) {
            shadowOf(journal).clickMenuItem(items[i]);
            // The menu click commits a fragment transaction that may still be pending, so it is
            // run now and shown sees the new fragment.
            journal.getSupportFragmentManager().executePendingTransactions();
            // The classes are compared exactly, so a subclass of the expected fragment would fail.
            assertEquals(screens[i], shown(journal).getClass());
        }
    }
}
