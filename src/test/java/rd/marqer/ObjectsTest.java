/*
 * Robolectric tests that drive the object list, the object detail screen and its two history lists
 * against the backend reached through App.getApi(), using helpers inherited from AppDriver. Each
 * test signs in, seeds data through the API, builds an activity and compares what its views show
 * with the server's copy of the same object. objectsWithHistory fills the shared fields object and
 * location, so a test must call it before passing object to open. The static helper open is also
 * used by ReminderTest to reach the reminder screen.
 */
package rd.marqer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rd.marqer.activities.ObjectActivity;
import rd.marqer.activities.ObjectsActivity;
import rd.marqer.entity.Location;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.serializable.SerializableObjectDetail;
import rd.marqer.ui.objects.fragments.ObjectEdit;

public class ObjectsTest extends AppDriver {

    /**
     * Server copy of the first object after objectsWithHistory has added its entry, location and
     * reminder; it stays null until that method runs.
     */
    ObjectsDetail object;
    /**
     * The location named Склад that objectsWithHistory creates; its id is what links the first
     * object to it.
     */
    Location location;

    // A user with 24 objects; the first has a journal entry, a location and a reminder an hour ago
    List<ObjectsDetail> objectsWithHistory() throws Exception {
        List<ObjectsDetail> objects = createObjects();
        // Ids travel as strings and every form value is text, so numeric user and location ids are
        // turned into strings with "" + ...
        String id = objects.get(0).getId();
        // This journal entry gives the first object the state Сломан and the note нет экрана,
        // which the list, search and detail tests look for.
        call(App.getApi().insertLog(form("objectId", id, "userId", "" + user.getId(), "state", "Сломан", "note", "нет экрана")));
        location = call(App.getApi().insertLocation(form("userId", "" + user.getId(), "name", "Склад")));
        // The relation ties the first object to the new location, which the detail screen then
        // shows as its location.
        call(App.getApi().insertRelation(form("objectId", id, "userId", "" + user.getId(), "locationId", "" + location.getId())));
        // Reminder timestamps are Unix seconds, so milliseconds are divided by 1000; subtracting
        // 3600 puts the reminder one hour in the past, which the detail test expects to be
        // labelled Просрочено.
        long hourAgo = System.currentTimeMillis() / 1000 - 3600;
        call(App.getApi().insertReminder(form("userId", "" + user.getId(), "objectId", id, "reminderTimestamp", "" + hourAgo, "reminderMessage", "Проверить")));
        // The onServer copy is kept instead of the list entry, because its last state, location
        // and reminder dates are what the screen assertions compare against.
        object = onServer(objects.get(0));
        return objects;
    }

    /**
     * The object travels in the "object" extra wrapped in SerializableObjectDetail, and setup()
     * takes the activity through create, start and resume before it is returned.
     */
    static ObjectActivity open(ObjectsDetail object) {
        Intent intent = new Intent().putExtra("object", new SerializableObjectDetail(object));
        return Robolectric.buildActivity(ObjectActivity.class, intent).setup().get();
    }

    /**
     * The condition requires an adapter and at least one bound child, so callers can read
     * getChildAt(0) without getting a null row.
     */
    static RecyclerView shownList(ObjectsActivity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.objectList);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void listShowsTheObjectsAndOpensOne() throws Exception {
        // While the user has no objects, the signed-in screen shows the empty placeholder.
        ObjectsActivity empty = signIn();
        await(() -> empty.findViewById(R.id.object_list_empty).getVisibility() == View.VISIBLE);

        ObjectsDetail first = objectsWithHistory().get(0);
        // A new activity is built after seeding so its list loads the 24 new objects; the empty
        // screen from signIn is not reused.
        RecyclerView list = shownList(Robolectric.buildActivity(ObjectsActivity.class).setup().get());
        assertEquals(24, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertText(first.getName(), row.findViewById(R.id.objectNameInList));
        assertText(first.getCode(), row.findViewById(R.id.object_code));
        assertText("Сломан", row.findViewById(R.id.objectStateNameInList));
        assertText("Склад", row.findViewById(R.id.objectLocationNameInList));
        // The last-change date is shown as dd.MM.yyyy, and today's date is expected because the
        // entry was inserted moments before.
        assertText(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), row.findViewById(R.id.object_list_last_date));

        // Clicking the row's clickable layout must start ObjectActivity for that object, and its
        // title is the object's name.
        row.findViewById(R.id.object_list_clickable_layout).performClick();
        // The list's context is cast back to the hosting activity so it can be passed to next.
        ObjectActivity opened = next((android.app.Activity) list.getContext());
        assertEquals(first.getName(), opened.getTitle().toString());
    }

    @Test
    public void searchFindsByNameStateNoteAndCode() throws Exception {
        signIn();
        List<ObjectsDetail> objects = objectsWithHistory();
        // Renaming the second object gives a name that no other object has, so a query in a
        // different letter case must match exactly one row.
        ObjectsDetail renamed = objects.get(1);
        renamed.setName("Ноутбук");
        call(App.getApi().saveObject(user.getId(), Integer.parseInt(renamed.getId()), renamed));
        // The screen is built after the rename so that its list loads the new name.
        ObjectsActivity screen = Robolectric.buildActivity(ObjectsActivity.class).setup().get();
        RecyclerView list = shownList(screen);
        SearchView search = screen.findViewById(R.id.object_list_search_text);

        // Each query hits a different field: НОУТ the renamed name in another case, сломан the
        // state in lower case, экран part of the note нет экрана, and the third object's code;
        // found holds the single object each query must leave.
        String[] queries = {"НОУТ", "сломан", "экран", objects.get(2).getCode()};
        ObjectsDetail[] found = {renamed, objects.get(0), objects.get(0), objects.get(2)};
        for (int i = 0; i < queries.length; i++) {
            // With submit false, setQuery only changes the text, so the filtering asserted next
            // has to happen on text change.
            search.setQuery(queries[i], false);
            // The query is the assertion message, so a failure names the search that failed.
            assertEquals(queries[i], 1, list.getAdapter().getItemCount());
            // Comparing ids from getData checks which object remained, not just how many.
            assertEquals(found[i].getId(), ((rd.marqer.adapters.RecyclerViewAdapter) list.getAdapter()).getData().get(0).getId());
        }
        // the first row, bound before to the object with a state and a location, now shows one without
        idleFor(1);
        // The last query left only the third object, which has no entry or relation, so both
        // fields must be empty rather than keep Сломан and Склад.
        assertText("", list.getChildAt(0).findViewById(R.id.objectStateNameInList));
        assertText("", list.getChildAt(0).findViewById(R.id.objectLocationNameInList));
        // Clearing the query brings back all 24 rows.
        search.setQuery("", false);
        assertEquals(24, list.getAdapter().getItemCount());
    }

    @Test
    public void swipeDeletesAnObjectUnlessUndone() throws Exception {
        signIn();
        // Only plain objects are created here, with no entry, location or reminder.
        List<ObjectsDetail> objects = createObjects();
        ObjectsActivity screen = Robolectric.buildActivity(ObjectsActivity.class).setup().get();
        RecyclerView list = shownList(screen);

        // The shared swipe helper is given a counter of the user's objects on the server.
        swipeUndoThenDelete(screen, list, () -> call(App.getApi().getUserObjects(user.getId())).size());
        // execute() returns the raw response so that its status can be checked; a 404 for the
        // first object's code means the swipe removed it on the server.
        assertEquals(404, App.getApi().getUserObjectByCode(user.getId(), objects.get(0).getCode()).execute().code());
    }

    @Test
    public void objectScreenShowsStateLocationAndReminder() throws Exception {
        signIn();
        objectsWithHistory();
        // open receives the server copy, whose last state, location and reminder fill the detail
        // sections.
        ObjectActivity screen = open(object);
        assertText(object.getName(), screen.findViewById(R.id.object_detail));
        assertText("Сломан", screen.findViewById(R.id.object_detail_data));
        // The description is the note and the state's update date joined by one space.
        assertText("нет экрана " + object.getLastState().getDateUpdated(), screen.findViewById(R.id.object_detail_data_description));
        assertText("Склад", screen.findViewById(R.id.object_detail_location_description));
        assertText(object.getLastLocation().getDateUpdate(), screen.findViewById(R.id.object_detail_location_date));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_object_reminder_data).getVisibility());
        assertText("Проверить", screen.findViewById(R.id.object_detail_reminder_name));
        assertText(object.getLastReminder().getDateStart(), screen.findViewById(R.id.object_detail_reminder_date));
        // objectsWithHistory set the reminder an hour in the past, hence the overdue label.
        assertText("Просрочено", screen.findViewById(R.id.object_detail_reminder_status));
    }

    @Test
    public void renameSavesTheNameAndShowsIt() throws Exception {
        signIn();
        objectsWithHistory();
        ObjectActivity screen = open(object);
        // The rename link puts ObjectEdit into frame_container; executePendingTransactions commits
        // that now, so the instanceof check and the object_edit_name lookup see the new fragment.
        screen.findViewById(R.id.change_object_name_link).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ObjectEdit);

        ((EditText) screen.findViewById(R.id.object_edit_name)).setText("Принтер");
        screen.findViewById(R.id.object_edit_save).performClick();
        // The condition waits for object_detail to be back in the view tree after saving.
        await(() -> screen.findViewById(R.id.object_detail) != null);
        assertText("Принтер", screen.findViewById(R.id.object_detail));
        // The new name must reach the server as well as the screen.
        assertEquals("Принтер", onServer(object).getName());
    }

    @Test
    public void journalEntryNeedsAStateOrALocation() throws Exception {
        signIn();
        List<ObjectsDetail> objects = objectsWithHistory();
        // The fourth object has no entry, location or reminder, so its state and location start
        // empty.
        ObjectsDetail fresh = objects.get(3);
        ObjectActivity screen = open(fresh);
        // Error texts come from the dialog_errors array; index 1 is the one expected when the form
        // is submitted empty.
        String[] errors = screen.getResources().getStringArray(R.array.dialog_errors);

        AlertDialog dialog = openLogDialog(screen);
        dialog.findViewById(R.id.dialog_button_log_submit_add).performClick();
        assertEquals(errors[1], toast());
        // The failed submit leaves the dialog open so the user can fill it in.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.log_input_state)).setText("Исправен");
        dialog.findViewById(R.id.dialog_button_log_submit_add).performClick();
        // A state on its own is enough: the dialog closes and the screen shows it before the
        // server copy is checked.
        assertTrue(!dialog.isShowing());
        assertText("Исправен", screen.findViewById(R.id.object_detail_data));
        await(() -> onServer(fresh).getLastState() != null);
        assertEquals("Исправен", onServer(fresh).getLastState().getState());

        dialog = openLogDialog(screen);
        ((Spinner) dialog.findViewById(R.id.log_input_locations_list)).setSelection(1);
        dialog.findViewById(R.id.dialog_button_log_submit_add).performClick();
        assertText("Склад", screen.findViewById(R.id.object_detail_location_description));
        // A location-only entry must not clear the state already shown.
        assertText("Исправен", screen.findViewById(R.id.object_detail_data));
        await(() -> onServer(fresh).getLastLocation() != null);
        assertEquals("Склад", onServer(fresh).getLastLocation().getName());
        // The states history still holds a single entry, so the location-only submit added no
        // state.
        assertEquals(1, call(App.getApi().getObjectStatesHistory(user.getId(), fresh.getCode())).size());
    }

    /**
     * Opens the add-entry dialog and returns it once its location spinner has two entries, so
     * callers can select position 1 straight away.
     */
    static AlertDialog openLogDialog(ObjectActivity screen) throws Exception {
        screen.findViewById(R.id.submit_add_log).performClick();
        // The click has just shown this dialog, so it is the latest one the shadow recorded.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Spinner locations = dialog.findViewById(R.id.log_input_locations_list);
        await(() -> locations.getAdapter() != null && locations.getAdapter().getCount() == 2);
        return dialog;
    }

    @Test
    public void statesHistoryListsTheEntries() throws Exception {
        signIn();
        objectsWithHistory();
        // Two more entries with empty notes follow the Сломан entry, giving three states in server
        // order.
        for (String state : new String[]{"Починен", "Выдан"}) {
            call(App.getApi().insertLog(form("objectId", object.getId(), "userId", "" + user.getId(), "state", state, "note", "")));
        }
        ObjectActivity screen = open(object);
        screen.findViewById(R.id.object_detail_history_list).performClick();
        // The condition waits until the states ExpandableListView exists and has its adapter.
        await(() -> screen.findViewById(R.id.history_list_states) != null
                && ((ExpandableListView) screen.findViewById(R.id.history_list_states)).getExpandableListAdapter() != null);
        ExpandableListView history = screen.findViewById(R.id.history_list_states);
        assertText(object.getName(), screen.findViewById(R.id.history_list_title));
        // object was fetched before the two extra entries, so its last state is the Сломан entry,
        // and group 0 is labelled with that entry's creation date.
        assertEquals(object.getLastState().getDateCreated(), history.getExpandableListAdapter().getGroup(0));
        // every entry, in the server's order, under its date (entries of the same second share one)
        List<Object> shown = new ArrayList<>();
        // Groups and their children are flattened into one list so the full order can be compared
        // at once.
        for (int group = 0; group < history.getExpandableListAdapter().getGroupCount(); group++) {
            for (int child = 0; child < history.getExpandableListAdapter().getChildrenCount(group); child++) {
                shown.add(history.getExpandableListAdapter().getChild(group, child));
            }
        }
        // Each entry yields a title child and a description child; an empty note gives "Описание:
        // " with its trailing space.
        assertEquals(Arrays.asList("Заговок: Сломан", "Описание: нет экрана", "Заговок: Починен", "Описание: ", "Заговок: Выдан", "Описание: "), shown);
    }

    @Test
    public void locationsHistoryListsThePlacesAndLeadsBack() throws Exception {
        signIn();
        objectsWithHistory();
        ObjectActivity screen = open(object);
        // The location edit link opens the locations history list.
        screen.findViewById(R.id.object_detail_location_object_edit).performClick();
        await(() -> screen.findViewById(R.id.history_list_locations) != null
                && ((ListView) screen.findViewById(R.id.history_list_locations)).getAdapter() != null);
        ListView history = screen.findViewById(R.id.history_list_locations);
        // Each item is the location name and its update date joined by a space.
        assertEquals("Склад " + object.getLastLocation().getDateUpdate(), history.getAdapter().getItem(0));

        screen.findViewById(R.id.history_list_back_to_object).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees the intent
        // from the back-to-list button.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(ObjectActivity.class.getName(), back.getComponent().getClassName());
        // The back button must carry the same object in the "object" extra.
        assertEquals(object.getId(), ((SerializableObjectDetail) back.getSerializableExtra("object")).getObject().getId());
        screen.findViewById(R.id.history_list_back_to_list).performClick();
        assertEquals(ObjectsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the user leaves the history before the server answers it
        ActivityController<ObjectActivity> left = Robolectric.buildActivity(ObjectActivity.class, screen.getIntent()).setup();
        // Clicking, committing the fragment and destroying the activity all run while the lock on
        // backend is held, so they complete as one step for any code that locks the same object.
        synchronized (backend) {
            left.get().findViewById(R.id.object_detail_location_object_edit).performClick();
            left.get().getSupportFragmentManager().executePendingTransactions();
            // pause, stop and destroy take the activity through its teardown while its history
            // request may still be open.
            left.pause().stop().destroy();
        }
        // A fresh screen must still open the locations history and get its adapter after the
        // abandoned one.
        ObjectActivity again = open(object);
        again.findViewById(R.id.object_detail_location_object_edit).performClick();
        await(() -> again.findViewById(R.id.history_list_locations) != null
                && ((ListView) again.findViewById(R.id.history_list_locations)).getAdapter() != null);
    }
}
