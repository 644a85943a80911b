/*
 * Robolectric tests of the journal's four screens against the backend that AppDriver starts. Each
 * test signs in, opens a screen from the journal menu, acts on it with clicks, dialogs and swipes,
 * then checks both the views and what the server reports through direct API calls.
 */
package rd.marqer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rd.marqer.activities.JournalActivity;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.UserDetails;

public class JournalTest extends AppDriver {

    static RecyclerView rows(JournalActivity screen, int list) throws Exception {
        RecyclerView rows = screen.findViewById(list);
        // Waits until the list has loaded and laid out every item, and at least one; an empty list
        // never passes and ends in await's timeout.
        await(() -> rows.getChildCount() == rows.getAdapter().getItemCount() && rows.getChildCount() > 0);
        return rows;
    }

    static String line(RecyclerView rows, int position, int line) {
        // The position is a child index, which matches the adapter position only while the list
        // shows its items from the first one.
        return ((android.widget.TextView) rows.getChildAt(position).findViewById(line)).getText().toString();
    }

    // Opens the add dialog and confirms it with the given text in its field
    static AlertDialog add(JournalActivity screen, int button, int field, String text) {
        screen.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        // The dialog is returned so the caller can see whether it stayed open, as it does when the
        // input is refused.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void locationsListAddAndSwipeDelete() throws Exception {
        signIn();
        // Added through the API before the screen opens, so the first load already has one row.
        call(App.getApi().insertLocation(form("userId", "" + user.getId(), "name", "Склад")));
        JournalActivity screen = journal(R.id.journal_locations);
        RecyclerView rows = rows(screen, R.id.locations_list);
        assertEquals("Склад", line(rows, 0, android.R.id.text1));

        String[] errors = screen.getResources().getStringArray(R.array.dialog_errors);
        // An empty name keeps the dialog open, shows the first dialog error and adds nothing on
        // the server.
        assertTrue(add(screen, R.id.submit_new_location, R.id.input_location_name, "").isShowing());
        assertEquals(errors[0], toast());
        assertEquals(1, call(App.getApi().getUserLocations(user.getId())).size());

        // A real name closes the dialog and shows up as the second row.
        assertTrue(!add(screen, R.id.submit_new_location, R.id.input_location_name, "Офис").isShowing());
        await(() -> rows.getChildCount() == 2);
        assertEquals("Офис", line(rows, 1, android.R.id.text1));

        // Removes the first row, the one added through the API, so only the dialog's location
        // remains on the server.
        swipeUndoThenDelete(screen, rows, () -> call(App.getApi().getUserLocations(user.getId())).size());
        assertEquals("Офис", call(App.getApi().getUserLocations(user.getId())).get(0).getName());
    }

    @Test
    public void employeesAddByEmailAndSwipeDelete() throws Exception {
        String employeeLogin = newLogin();
        UserDetails employee = register(employeeLogin);
        UserDetails second = register(newLogin());
        signIn();
        JournalActivity screen = journal(R.id.journal_employees);
        String[] errors = screen.getResources().getStringArray(R.array.dialog_errors);

        add(screen, R.id.submit_new_employee, R.id.input_employee_email, "");
        assertEquals(errors[2], toast());

        // The employee is found by email, and the row shows the name over the email.
        add(screen, R.id.submit_new_employee, R.id.input_employee_email, employee.getEmail());
        RecyclerView rows = rows(screen, R.id.employees_list);
        assertEquals(employee.getName(), line(rows, 0, android.R.id.text1));
        assertEquals(employee.getEmail(), line(rows, 0, android.R.id.text2));

        add(screen, R.id.submit_new_employee, R.id.input_employee_email, employee.getEmail());
        // Adding the same email again gives the toast awaited here and no second row.
        await(() -> "Пользователь уже является сотрудником".equals(toast()));
        assertEquals(1, rows.getAdapter().getItemCount());

        // the list as the server has it, and swiping the employee away
        screen = journal(R.id.journal_employees);
        rows(screen, R.id.employees_list);
        // the screen's view made again, the fragment kept: the list as the server has it now
        call(App.getApi().insertEmployee(form("userId", "" + user.getId(), "email", second.getEmail())));
        Fragment employees = screen.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Detaching and attaching the kept fragment rebuilds its view, which must then load both
        // employees from the server, including the one just added through the API.
        screen.getSupportFragmentManager().beginTransaction().detach(employees).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(employees).commitNow();
        RecyclerView shown = screen.findViewById(R.id.employees_list);
        await(() -> shown.getAdapter().getItemCount() == 2 && shown.getChildCount() == 2);
        // Swipes the first employee away; once the five seconds have passed, the server should
        // hold one.
        swipeAndTapButton(shown, 0);
        idleFor(5);
        await(() -> call(App.getApi().getUserEmployees(user.getId())).size() == 1);
    }

    @Test
    public void sheetsAreCreatedCountedAndDownloaded() throws Exception {
        signIn();
        JournalActivity screen = journal(R.id.journal_sheets);
        await(() -> screen.findViewById(R.id.sheet_list_empty).getVisibility() == View.VISIBLE);
        ListView sheets = screen.findViewById(R.id.sheet_list);

        screen.findViewById(R.id.download_sheet_24).performClick();
        // The adapter can still be null before the first answer, hence the check; each button adds
        // one sheet.
        await(() -> sheets.getAdapter() != null && sheets.getAdapter().getCount() == 1);
        screen.findViewById(R.id.download_sheet_65).performClick();
        await(() -> sheets.getAdapter().getCount() == 2);
        List<ObjectsDetail> objects = call(App.getApi().getUserObjects(user.getId()));
        assertEquals(24 + 65, objects.size());
        // Logs a state for the first object, after which the first sheet's active count is
        // expected to read 1.
        call(App.getApi().insertLog(form("objectId", objects.get(0).getId(), "userId", "" + user.getId(), "state", "Выдан", "note", "")));

        // the journal opens on its sheets, and the user picks them again before the server answers that first screen
        JournalActivity again;
        // The journal opens and its sheets item is clicked while this test holds the backend
        // object's lock; the list is read only after the lock is released.
        synchronized (backend) {
            again = journal(R.id.journal_sheets);
        }
        ListView list = again.findViewById(R.id.sheet_list);
        await(() -> list.getAdapter() != null);
        // Builds the first row straight from the adapter instead of waiting for the list to lay it
        // out.
        View row = list.getAdapter().getView(0, null, list);
        assertText("Активировано: 1", row.findViewById(R.id.active_count));

        // A click on a sheet queues a download whose title is the sheet's name and whose URI ends
        // with its download link.
        list.performItemClick(row, 0, 0);
        DownloadManager downloads = (DownloadManager) again.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(((rd.marqer.entity.SheetList) list.getAdapter().getItem(0)).getName(), request.getTitle().toString());
        assertTrue(request.getUri().toString().endsWith(((rd.marqer.entity.SheetList) list.getAdapter().getItem(0)).getDownloadLink()));
    }

    @Test
    public void feedbackIsSentUnlessEmpty() throws Exception {
        signIn();
        JournalActivity screen = journal(R.id.journal_feedback);
        screen.findViewById(R.id.input_feedback_send).performClick();
        // The empty message is refused at once, with no await, before any answer could arrive.
        assertEquals("Вы не написали сообщение", toast());

        EditText message = screen.findViewById(R.id.input_feedback);
        message.setText("Спасибо");
        screen.findViewById(R.id.input_feedback_send).performClick();
        await(() -> "Сообщение получено!".equals(toast()));
        // The field is cleared once the message has been accepted.
        assertEquals("", message.getText().toString());

        // sent, then the screen left before the answer: the answer still shows
        message.setText("Ещё");
        screen.findViewById(R.id.input_feedback_send).performClick();
        // Clears the last toast, so the toast awaited below can only come from this third send.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.journal_locations);
        screen.getSupportFragmentManager().executePendingTransactions();
        await(() -> "Сообщение получено!".equals(toast()));
    }
}
