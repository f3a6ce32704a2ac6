/*
 * Robolectric tests that launch the app from its launcher intent and check the splash: after at
 * least 2.5 seconds it opens StartActivity and finishes, having copied a database file, loaded
 * sounds, shown the logo and title for the locale and enqueued the "dailyPush" reminder. Before
 * each test WorkManager is replaced by a test instance, so reminders() can read what a launch
 * enqueued. Each test launches through launch() and then waits in real time with awaitStarted(),
 * because the splash moves on by itself.
 */
package com.garbevan.scanword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void initializeWorkManager() {
        // The test instance runs its tasks on the calling thread through SynchronousExecutor, so
        // enqueued work and its state are already stored when reminders() reads them.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    private InitActivity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(InitActivity.class.getName(), launcher.getComponent().getClassName());
        // The launcher intent is resolved from the package manager, so these tests fail if the
        // manifest names another launcher activity; setup() takes the activity through create,
        // start and resume as a real launch would.
        return Robolectric.buildActivity(InitActivity.class, launcher).setup().get();
    }

    /** Lets real time pass until the splashes have started this many activities. */
    private List<Intent> awaitStarted(int count) throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        // Polls every 50 ms and stops once count intents have arrived or 8 seconds have passed;
        // the assert below then reports the count actually seen.
        for (long deadline = System.currentTimeMillis() + 8000; started.size() < count && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
            // Runs what has been posted to the main looper, so tasks posted there from other
            // threads take effect between sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes each intent it returns, so each one is collected
            // once; more than count arriving in one poll also fails the assert below.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
        }
        assertEquals(count, started.size());
        return started;
    }

    private List<WorkInfo> reminders() throws Exception {
        return WorkManager.getInstance(context).getWorkInfosByTag("dailyPush").get();
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianSplashCopiesDatabaseSchedulesReminderAndOpensMenu() throws Exception {
        long launchTime = System.currentTimeMillis();
        InitActivity splash = launch();
        Intent next = awaitStarted(1).get(0);
        assertTrue(System.currentTimeMillis() - launchTime >= 2500);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(context.getDatabasePath("com.facebook.katana.jar").exists());
        assertEquals(R.drawable.logo, shadowOf(((ImageView) splash.findViewById(R.id.init_image)).getDrawable()).getCreatedFromResId());
        assertEquals("Сканворды: Большой сборник", ((TextView) splash.findViewById(R.id.init_text)).getText().toString());
        assertTrue(CustomSoundPool.sounds.containsKey("dialog"));
        List<WorkInfo> reminders = reminders();
        assertEquals(1, reminders.size());
        assertEquals(WorkInfo.State.ENQUEUED, reminders.get(0).getState());
        assertEquals(TimeUnit.DAYS.toMillis(2), reminders.get(0).getInitialDelayMillis());
        // WorkInfo gives no input data, so the message is read from the stored WorkSpec through
        // the WorkManagerImpl database.
        assertEquals("Сканворд дня ждет тебя, проведи время с пользой для ума!", WorkManagerImpl.getInstance(context)
                .getWorkDatabase().workSpecDao().getWorkSpec(reminders.get(0).getId().toString()).input.getString("message"));
    }

    @Test
    @Config(qualifiers = "en-night")
    public void englishNightSplashUsesDarkThemeAndEnglishLogo() throws Exception {
        InitActivity splash = launch();
        awaitStarted(1);
        TypedValue background = new TypedValue();
        // With resolveRefs true, data holds the final color value, which makes it comparable with
        // getColor.
        splash.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(ContextCompat.getColor(context, R.color.head_color_dark), background.data);
        assertEquals(R.drawable.logo_en, shadowOf(((ImageView) splash.findViewById(R.id.init_image)).getDrawable()).getCreatedFromResId());
        TextView header = splash.findViewById(R.id.init_text);
        assertEquals("Crossword: Arrowword puzzles", header.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.game_center_headers_dark), header.getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "en")
    public void reminderOnlyBelowDailyIndex100AndNeverTwice() throws Exception {
        // commit() writes at once, so the launch below already reads index 100 under the key
        // suffixed with the "en" locale.
        context.getSharedPreferences("scanword", Context.MODE_PRIVATE).edit().putInt("lastDailyIdIndex_en", 100).commit();
        launch();
        List<WorkInfo> atIndex100 = reminders();

        context.getSharedPreferences("scanword", Context.MODE_PRIVATE).edit().putInt("lastDailyIdIndex_en", 99).commit();
        launch();
        launch();
        awaitStarted(3);
        assertTrue(atIndex100.isEmpty());
        // Only ENQUEUED reminders are counted: none came from index 100 (checked above) and the
        // two launches at 99 leave exactly one pending.
        assertEquals(1, reminders().stream().filter(reminder -> reminder.getState() == WorkInfo.State.ENQUEUED).count());
    }
}
