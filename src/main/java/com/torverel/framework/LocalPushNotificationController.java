package com.torverel.framework;

import android.app.Activity;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * LocalPushNotificationController
 * WorkManager-based local push notification
 * needs the androidx.work:work-runtime dependency in app/build.gradle
 */

public class LocalPushNotificationController
{
    private Activity _activity = null;
    public LocalPushNotificationController(Activity activity) { _activity = activity; }

    /**
     * The delay is days times 1440 plus minutes, cut to whole minutes once at the end: 2 days and
     * 30 minutes gives 2910 minutes, and 1.5 days gives 2160. REPLACE cancels any pending request
     * with the same slotId.
     */
    public void addLocalNotification(String slotId, String message, float daysAfter, float minutesAfter)
    {
        // Create the input data object
        Data data = new Data.Builder()
                .putString(LocalPushNotificationWorker.InputDataKey, message)
                .build();

        // Create the OneTimeWorkRequest
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LocalPushNotificationWorker.class)
                .setInputData(data)
                .setInitialDelay((long)(daysAfter * 24.0 * 60.0 + minutesAfter), TimeUnit.MINUTES)
                .build();

        // Enqueue the work request to the work manager and replace any existing tasks with the same ID
        WorkManager.getInstance().enqueueUniqueWork(slotId, ExistingWorkPolicy.REPLACE, request);
    }
}
