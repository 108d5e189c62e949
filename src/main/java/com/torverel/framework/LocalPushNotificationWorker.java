/*
 * Runs once when scheduled work fires: it reads a message from its input data and posts it as a
 * system notification, and tapping that notification opens an activity. The message arrives under
 * InputDataKey, so the code that schedules the work must write it under that same key. On API 26
 * and later the channel is created before the notification is built, because the builder names
 * that channel. A tap launches activityClass in a fresh task, and the notification then dismisses
 * itself.
 */
package com.torverel.framework;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bytedance.R;

import io.torverel.commons.android.MM_PendingIntentHelper;

public class LocalPushNotificationWorker extends Worker {

    /**
     * The same id is used to create the channel and to build the notification; if only one of them
     * changed, API 26 and later would post to a channel that does not exist.
     */
    private static final String _ChannelId = "MMLocalPushNotificationChannel";
    public static final String InputDataKey = "LOCAL_PUSH_MESSAGE";

    /**
     * The activity started on a tap; it is fixed when the worker is constructed.
     */
    private final Class<?> activityClass;

    public LocalPushNotificationWorker(Context applicationContext, WorkerParameters params, Class<?> activityClass) {
        super(applicationContext, params);
        this.activityClass = activityClass;
    }

    @Override
    public ListenableWorker.Result doWork()
    {
        // Retrieve the pending message from the input data:
        String message = getInputData().getString(InputDataKey);

        // Register with the system notification manager
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // For Android Oreo and higher we need to give the notification manager a channel to use
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(_ChannelId, "Info", NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists leaves its current settings unchanged, so
            // this runs on every execution without effect after the first time.
            notificationManager.createNotificationChannel(channel);
        }

        // Create our PendingIntent for when they push the notification
        Intent bringToFrontIntent = new Intent(getApplicationContext(), this.activityClass);
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // drops any existing task so the activity starts fresh.
        bringToFrontIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int pendingIntentFlags = MM_PendingIntentHelper.appendMutabilityFlag(0);

        PendingIntent pendingBringToFrontIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                bringToFrontIntent,
                pendingIntentFlags);

        // Create the pending notification
        int notificationId = 0;
        // The notification id is fixed at 0, so each new notification replaces the previous one if
        // it is still showing.
        Notification notification =
                new NotificationCompat.Builder(getApplicationContext(), _ChannelId)
                        .setSmallIcon(com.dravilix.solitaire.R.mipmap.ic_launcher)
                        .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingBringToFrontIntent)
                        .setAutoCancel(true)
                        .build();

        // Notify our notification manager to display the notification
        notificationManager.notify(notificationId, notification);

        return ListenableWorker.Result.success();
    }
}
