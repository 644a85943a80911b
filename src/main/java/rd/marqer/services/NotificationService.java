/*
 * Schedules, cancels and displays reminder notifications. intentNotification sets an exact wake-up
 * alarm whose broadcast reaches ReminderReceiver, which then calls buildAndShow, and
 * deleteNotification cancels that alarm. The object id is both the request code of the alarm's
 * PendingIntent and the id of the shown notification. As a result, each object has at most one
 * pending alarm and one visible reminder from this service.
 */
package rd.marqer.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.Serializable;

import rd.marqer.R;
import rd.marqer.activities.MainActivity;
import rd.marqer.entity.serializable.SerializableNotification;
import rd.marqer.receivers.ReminderReceiver;

public class NotificationService implements Serializable {

    Context context;
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_CHANNEL_REMINDER_NAME = "Напоминания";
    public static String NOTIFICATION_CHANNEL_REMINDER_ID = "10001";


    public NotificationService(Context context) {
        this.context = context;
    }

    public void buildAndShow(int notificationId, String title, String content) {

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier tap intent with the same request code, and
        // FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On Android O and later the channel must exist before posting, or the notification is not
        // shown.
        new ReminderReceiver().createChannel(context, NOTIFICATION_CHANNEL_REMINDER_ID, NOTIFICATION_CHANNEL_REMINDER_NAME);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_REMINDER_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title)
                .setContentText(content)
                .setVibrate(new long[]{1000L, 1000L, 1000L, 1000L, 1000L})
                .setTicker(content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(contentIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Posting with an id already in use updates that notification instead of adding a second
        // one.
        notificationManager.notify(notificationId, builder.build());
    }

    public void intentNotification(SerializableNotification object, long time) {
        new ReminderReceiver().createChannel(context, NOTIFICATION_CHANNEL_REMINDER_ID, NOTIFICATION_CHANNEL_REMINDER_NAME);

        Intent notificationIntent = new Intent(context, ReminderReceiver.class);
        // The extras are written both one by one and as a single serialized object, which matches
        // the two ways ReminderReceiver reads them depending on the Android version.
        notificationIntent.putExtra("reminderTitle", object.getTitle());
        notificationIntent.putExtra("reminderContent", object.getContent());
        notificationIntent.putExtra("reminderUserId", object.getUserId());
        notificationIntent.putExtra("reminderObjectId", object.getObjectId());
        notificationIntent.putExtra(NOTIFICATION, object);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per object id and replaces its extras with
        // these.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, object.getObjectId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels any alarm already set for this object before the new one is set.
        alarmManager.cancel(pendingIntent);

        // time is wall-clock milliseconds since the epoch. From Android M the alarm may fire
        // during Doze. From KitKat up to M it fires exactly. Before KitKat, set itself is exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public void deleteNotification(SerializableNotification object) {
        Intent notificationIntent = new Intent(context, ReminderReceiver.class);
        notificationIntent.putExtra(NOTIFICATION, object);
        // PendingIntent matching ignores extras, so this finds the alarm that intentNotification
        // created for the same object id even though only one extra is set here.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, object.getObjectId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
