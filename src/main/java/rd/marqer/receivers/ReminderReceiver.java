/*
 * Handles the alarm that NotificationService schedules for a reminder. It rebuilds the reminder
 * from the broadcast intent, shows it through NotificationService, and then reports it to the
 * server with finishReminder. On Android O and later the data comes from four plain extras. On
 * earlier versions it comes from the serialized object stored under
 * NotificationService.NOTIFICATION. NotificationService also calls createChannel before it posts
 * or schedules anything.
 */
package rd.marqer.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import java.util.Arrays;

import rd.marqer.App;
import rd.marqer.entity.APIResponse;
import rd.marqer.entity.serializable.SerializableNotification;
import rd.marqer.services.NotificationService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on every delivery, before any extras are read.
        App.logToast(context, "Alarm received!");

        SerializableNotification notification = null;

        try {
            NotificationService notificationService = new NotificationService(context);

            // On Android O+ the notification is rebuilt from plain extras instead of the serialized object
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle extras = intent.getExtras();
                // Without extras nothing is built, so notification stays null and nothing is
                // shown.
                if(extras != null) {
                    String title = extras.getString("reminderTitle");
                    String content = extras.getString("reminderContent");
                    // getInt returns 0 when a key is missing, so an absent id becomes 0.
                    int userId = extras.getInt("reminderUserId");
                    int objectId = extras.getInt("reminderObjectId");

                    notification = new SerializableNotification();
                    notification.setUserId(userId);
                    notification.setObjectId(objectId);
                    notification.setTitle(title);
                    notification.setContent(content);
                }

            } else {
                notification = (SerializableNotification) intent.getSerializableExtra(NotificationService.NOTIFICATION);
            }

            if(notification != null) {
                System.out.println();
                // The object id also serves as the notification id, so a second reminder for the
                // same object replaces the one already shown.
                notificationService.buildAndShow(notification.getObjectId(),
                                                 notification.getTitle(),
                                                 notification.getContent());

                // The request completes after onReceive returns, and both outcomes are ignored, so
                // a failed request is not retried.
                App.getApi().finishReminder(notification.getUserId(), notification.getObjectId())
                        .enqueue(new Callback<APIResponse>() {
                            @Override
                            public void onResponse(Call call, Response response) { }
                            @Override
                            public void onFailure(Call<APIResponse> call, Throwable t) { }
                        });
            }
        } catch(Exception e) {
            // Any exception raised while rebuilding, showing or enqueuing is caught here and
            // reported as its message and its stack trace.
            App.logToast(context, e.getMessage());
            App.logToast(context, Arrays.toString(e.getStackTrace()));
        }
    }

    public void createChannel(Context context, String chanelId, String channelName) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on, so on older versions this method does
            // nothing; IMPORTANCE_HIGH lets the notification appear as a heads-up.
            NotificationChannel notificationChannel = new NotificationChannel(chanelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // Off and on durations alternate in milliseconds, starting with the delay before the
            // first vibration.
            notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
