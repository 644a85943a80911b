/*
 * Robolectric tests for the reminder screen reached from an object's detail, for the alarm it
 * schedules through AlarmManager and for the notification that alarm posts. objectWithEntry seeds
 * the shared object and sets tomorrow to 09:30:00 on the next day, and setAlarm, reminderScreen
 * and the assertions all read those two fields, so each test calls it first. pick drives the date
 * and time picker dialogs as a user would, and alarms reads what was scheduled through
 * Robolectric's alarm shadow.
 */
package rd.marqer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import rd.marqer.activities.ObjectActivity;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.serializable.SerializableNotification;
import rd.marqer.services.NotificationService;

public class ReminderTest extends AppDriver {

    ObjectsDetail object;
    /**
     * Holds the moment the test instance was created; objectWithEntry moves it to the next day at
     * 09:30:00, and one test later moves its time again.
     */
    Calendar tomorrow = Calendar.getInstance();

    // An object with a journal entry (the reminder button shows only then), and a reminder for tomorrow if asked
    void objectWithEntry(boolean reminder) throws Exception {
        signIn();
        object = createObjects().get(0);
        String id = object.getId();
        call(App.getApi().insertLog(form("objectId", id, "userId", "" + user.getId(), "state", "Выдан", "note", "")));
        // Calendar.add rolls over month and year ends, so the last day of a month becomes the
        // first of the next.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        // Milliseconds are not reset, so every comparison with a timestamp is done in whole
        // seconds, through getTimeInMillis() / 1000.
        tomorrow.set(Calendar.SECOND, 0);
        if (reminder) {
            call(App.getApi().insertReminder(form("userId", "" + user.getId(), "objectId", id,
                    "reminderTimestamp", "" + tomorrow.getTimeInMillis() / 1000, "reminderMessage", "Проверить")));
        }
        // The object is reloaded so that it carries the entry and any reminder just inserted.
        object = onServer(object);
    }

    // The alarm the app sets when a reminder is saved
    void setAlarm() {
        // The notification takes the object's name as its title and Проверить as its text, and is
        // keyed by the user and object ids.
        SerializableNotification notification = new SerializableNotification();
        notification.setUserId(user.getId());
        notification.setObjectId(Integer.parseInt(object.getId()));
        notification.setTitle(object.getName());
        notification.setContent("Проверить");
        // The reminder's time is passed in milliseconds; the alarm this schedules is what alarms()
        // reads later.
        new NotificationService(App.applicationContext).intentNotification(notification, tomorrow.getTimeInMillis());
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) App.applicationContext.getSystemService(Context.ALARM_SERVICE));
    }

    ObjectActivity reminderScreen() {
        ObjectActivity screen = ObjectsTest.open(object);
        // The button opens the reminder fragment, and executePendingTransactions commits it so its
        // views exist when the caller looks them up.
        screen.findViewById(R.id.submit_new_reminder).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen;
    }

    // Picks the day (unless null) and the time in the screen's dialogs, and writes the text
    static void pick(ObjectActivity screen, Calendar day, int hour, int minute) {
        // With a null day the date dialog is never opened, so the reminder keeps the day it
        // already has.
        if (day != null) {
            screen.findViewById(R.id.reminder_detail_date_input).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar months are zero-based, and updateDate takes the same zero-based month, so
            // the value passes through unchanged.
            date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            // The positive button is what delivers the chosen date to the screen.
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        screen.findViewById(R.id.reminder_detail_time_input).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) screen.findViewById(R.id.reminder_detail_description_input)).setText("Проверить");
    }

    @Test
    public void settingAReminderSavesItAndSetsTheAlarm() throws Exception {
        objectWithEntry(false);
        ObjectActivity screen = reminderScreen();
        // A second screen for the same object checks that two saves running together both finish.
        ObjectActivity second = reminderScreen();
        Button submit = screen.findViewById(R.id.reminder_detail_submit_button);
        // The save button stays disabled until a date, a time and a text have been picked.
        assertFalse(submit.isEnabled());

        pick(screen, tomorrow, 9, 30);
        pick(second, tomorrow, 9, 30);
        await(submit::isEnabled);
        submit.performClick();
        // a second screen saving while the first waits shows its own spinner
        second.findViewById(R.id.reminder_detail_submit_button).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.spinner_layout).getVisibility());
        await(() -> screen.findViewById(R.id.reminder_detail_delete_button).getVisibility() == View.VISIBLE
                && second.findViewById(R.id.reminder_detail_delete_button).getVisibility() == View.VISIBLE);
        ObjectsDetail saved = onServer(object);
        assertEquals("Проверить", saved.getLastReminder().getName());
        // The server reports the start in dd.MM.yyyy HH:mm:ss form, so tomorrow formatted the same
        // way gives the next day at 09:30:00.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(tomorrow.getTime()), saved.getLastReminder().getDateStart());
        // Both sides are cut to whole seconds because tomorrow keeps the milliseconds it was
        // created with; peek leaves the alarm queued for the next line.
        assertEquals(tomorrow.getTimeInMillis() / 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        // getNextScheduledAlarm removes the alarm it returns, and its PendingIntent must be
        // immutable.
        assertTrue(alarms().getNextScheduledAlarm().operation.isImmutable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_layout).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.content_layout).getVisibility());
    }

    @Test
    public void aFinishedReminderShowsAndIsDeletedWithItsAlarm() throws Exception {
        objectWithEntry(true);
        setAlarm();
        // The seeded reminder is marked finished, and the object is reloaded so that the screen
        // opens with that state.
        call(App.getApi().finishReminder(user.getId(), Integer.parseInt(object.getId())));
        object = onServer(object);

        ObjectActivity screen = reminderScreen();
        assertText("Проверить", screen.findViewById(R.id.reminder_detail_description_input));
        assertText(new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime()), screen.findViewById(R.id.reminder_detail_date_input));
        assertText("09:30", screen.findViewById(R.id.reminder_detail_time_input));
        // With an existing reminder, the submit button shows the change title instead.
        assertText(screen.getString(R.string.reminder_button_change_title), screen.findViewById(R.id.reminder_detail_submit_button));

        // only the time changed: the reminder keeps its day
        pick(screen, null, 10, 15);
        screen.findViewById(R.id.reminder_detail_submit_button).performClick();
        // tomorrow is moved to 10:15 on the same day to build the start time the server should now
        // report.
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 15);
        String dayAtTen = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(tomorrow.getTime());
        await(() -> dayAtTen.equals(onServer(object).getLastReminder().getDateStart()));

        screen.findViewById(R.id.reminder_detail_delete_button).performClick();
        await(() -> onServer(object).getLastReminder().isDeleted());
        // Deleting the reminder must also cancel the alarm that setAlarm scheduled.
        await(() -> alarms().getScheduledAlarms().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.reminder_detail_delete_button).getVisibility());
    }

    @Test
    public void theAlarmShowsTheNotificationAndFinishesTheReminder() throws Exception {
        objectWithEntry(true);
        setAlarm();
        // Sending the scheduled PendingIntent runs what the alarm would run, and the reminder then
        // gets an end date.
        alarms().getNextScheduledAlarm().operation.send();
        await(() -> onServer(object).getLastReminder().getDateEnd() != null);

        NotificationManager notifications = (NotificationManager) App.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the object's id, so that id is used to look it up.
        Notification shown = shadowOf(notifications).getNotification(Integer.parseInt(object.getId()));
        assertNotNull(shown);
        assertEquals(object.getName(), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Проверить", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
