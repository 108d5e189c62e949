/*
 * Checks that LocalPushNotificationController schedules one unique piece of WorkManager work per
 * slot name, delayed by days plus minutes. It also checks that, once the work is due, the worker
 * posts a notification that opens BaseActivity. The work state is read straight from WorkManager's
 * database.
 */
package com.torverel.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.dravilix.game.BaseActivity;
import com.dravilix.solitaire.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalPushNotificationTest {
    // Room takes no query on the main thread: the tests read work through this one thread.
    private static final ExecutorService Reader = Executors.newSingleThreadExecutor();

    private BaseActivity activity;
    private LocalPushNotificationController controller;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        controller = new LocalPushNotificationController(activity);
    }

    // The slot's one piece of work.
    private static WorkSpec work(String slot) throws Exception {
        // The slot name is the unique work name; exactly one piece of work must exist for it.
        List<WorkInfo> infos = WorkManager.getInstance().getWorkInfosForUniqueWork(slot).get();
        assertEquals(1, infos.size());
        String id = infos.get(0).getId().toString();
        // get() blocks until the Room query on Reader finishes.
        return Reader.submit(() -> WorkManagerImpl.getInstance().getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
    }

    @Test
    public void scheduleDelaysTheWorkByDaysAndMinutesCutOnceToWholeMinutes() throws Exception {
        // 1 day plus 30 minutes is 1440 + 30 = 1470 minutes.
        controller.addLocalNotification("daily", "Come back", 1f, 30f);
        // 1.5 days is 2160 minutes, and adding 0.5 gives 2160.5, which is cut to 2160.
        controller.addLocalNotification("later", "Half a day", 1.5f, 0.5f);
        assertEquals(WorkInfo.State.ENQUEUED, work("daily").state);
        assertEquals(TimeUnit.MINUTES.toMillis(1470), work("daily").initialDelay);
        assertEquals(TimeUnit.MINUTES.toMillis(2160), work("later").initialDelay);
    }

    @Test
    public void schedulingASlotAgainReplacesItsWork() throws Exception {
        controller.addLocalNotification("daily", "First", 1f, 0f);
        // The second call replaces the first, so the input holds only "Second".
        controller.addLocalNotification("daily", "Second", 2f, 0f);
        assertEquals("Second", work("daily").input.getString(LocalPushNotificationWorker.InputDataKey));
    }

    @Test
    public void dueWorkPostsTheAppNamedNotificationThatBringsTheGameBack() throws Exception {
        controller.addLocalNotification("soon", "Your cards are waiting", 0f, 1f);
        work("soon");
        // Moves the main looper clock past the one-minute delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Polls up to 100 times at 50 ms intervals, running main-looper tasks, until the work has
        // succeeded.
        for (int tries = 0; tries < 100 && work("soon").state != WorkInfo.State.SUCCEEDED; tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, work("soon").state);

        List<Notification> notifications = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        // The notification uses a fixed channel id, the app name as title and the message as text.
        assertEquals("MMLocalPushNotificationChannel", notification.getChannelId());
        assertEquals(activity.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your cards are waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The activity comes from the factory set in GameApplication.
        assertEquals(BaseActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
