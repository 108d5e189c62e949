/*
 * Starts WorkManager by hand when the app starts, with a worker factory that builds
 * LocalPushNotificationWorker pointed at BaseActivity.
 */
package com.dravilix.game;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.torverel.framework.LocalPushNotificationWorker;

public class GameApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        // The notification worker needs the activity that a tap on its notification brings back.
        WorkManager.initialize(this, new Configuration.Builder().setWorkerFactory(new WorkerFactory()
        {
            @Override
            public ListenableWorker createWorker(Context context, String workerClassName, WorkerParameters parameters)
            {
                // Returning null for any other worker class lets WorkManager fall back to its
                // default reflective construction.
                return workerClassName.equals(LocalPushNotificationWorker.class.getName()) ? new LocalPushNotificationWorker(context, parameters, BaseActivity.class) : null;
            }
        }).build());
    }
}
