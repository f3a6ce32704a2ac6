/*
 * Checks push notifications under Robolectric: the daily reminder posted by PushWorker and the
 * data messages handled by MyFirebaseMessagingService. WorkManager is set up for tests with a
 * SynchronousExecutor, so enqueued work finishes before the call returns. Notifications are read
 * from the shadow NotificationManager, and the gift size and last push time from the "scanword"
 * preferences. The tests expect each shown push to replace the previous one, so exactly one
 * notification stays visible.
 */
package com.garbevan.scanword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The private "scanword" preferences, read here for giftSize and written for pushTime.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("scanword", Context.MODE_PRIVATE);

    @Before
    public void initializeWorkManager() {
        // Must run before any WorkManager.getInstance call in the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String shownText() {
        // Requires exactly one notification to be showing and returns its body text.
        assertEquals(1, notifications().size());
        return notifications().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Gives each language its own text with a code prefix, so the assertions show which one was
     * picked. For example, under fr the text "one" shows as "fr one". A fresh service is built for
     * each message.
     */
    private void receive(String priority, String coins, String text) {
        Bundle data = new Bundle();
        data.putString("pushPriority", priority);
        data.putString("coinsCount", coins);
        data.putString("pushInfo", "ru " + text);
        data.putString("pushInfoEn", "en " + text);
        data.putString("pushInfoFr", "fr " + text);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    @Config(qualifiers = "de")
    public void dailyReminderNotifiesOnlyWithMessageAndOpensSplash() throws Exception {
        InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Lets the splash's timer run out first, so it posts nothing into a later test.
        for (long deadline = System.currentTimeMillis() + 8000; !splash.isFinishing() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
        }
        // Runs whatever the splash left posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // A PushWorker with no input data still succeeds, but it posts nothing.
        OneTimeWorkRequest empty = new OneTimeWorkRequest.Builder(PushWorker.class).build();
        WorkManager.getInstance(context).enqueue(empty).getResult().get();
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(context).getWorkInfoById(empty.getId()).get().getState());
        assertTrue(notifications().isEmpty());

        // The splash is expected to have scheduled work tagged dailyPush. Marking its initial
        // delay as met runs it now, and under de it shows the German reminder text.
        WorkInfo reminder = WorkManager.getInstance(context).getWorkInfosByTag("dailyPush").get().get(0);
        WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(reminder.getId());
        assertEquals("Das Kreuzworträtsel des Tages wartet auf Sie. Verbringen Sie Zeit mit der Wohltat Ihres Geistes!", shownText());
        Notification notification = notifications().get(0);
        assertEquals("Kreuzwörter: Schwedenrätsel", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.push_icon, notification.getSmallIcon().getResId());
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // Tapping the notification opens InitActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "fr")
    public void backgroundPushStoresGiftAndNotifiesByPriorityAndDay() {
        // With no running processes reported, the app counts as in the background, so pushes are
        // shown.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        receive("1", "5", "one");
        assertEquals(5, preferences.getInt("giftSize", 0));
        assertEquals("fr one", shownText());

        // A priority-1 push within a day of the last one shows nothing new, and coins "0" leave
        // the stored gift at 5.
        receive("1", "0", "two");
        assertEquals(5, preferences.getInt("giftSize", 0));
        assertEquals("fr one", shownText());

        // Priority 2 is shown despite the recent push.
        receive("2", "0", "three");
        assertEquals("fr three", shownText());

        // Moves the last push 25 hours back (25 × 3,600,000 = 90,000,000 ms), so priority 1 shows
        // again.
        preferences.edit().putLong("pushTime", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        receive("1", "0", "four");
        assertEquals("fr four", shownText());

        receive("2", null, "five");
        assertEquals("fr five", shownText());
        // A non-numeric priority still stores the gift. giftSize goes from 5 to 1, so the value is
        // overwritten, not added to.
        receive("x", "1", "six");
        assertEquals(1, preferences.getInt("giftSize", 0));
    }

    @Test
    public void foregroundPushOnlyStoresGift() {
        // The process list is left at its default here, so the app counts as in the foreground.
        // The gift is stored but nothing is shown.
        receive("2", "3", "one");
        assertEquals(3, preferences.getInt("giftSize", 0));
        assertTrue(notifications().isEmpty());
    }
}
