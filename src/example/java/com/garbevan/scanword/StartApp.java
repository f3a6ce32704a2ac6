/*
 * Runs the app's launch inside Robolectric against a GameServer started for the run.
 * Constant.ServerLink takes the server's url before any activity exists, so the screens send their
 * calls to it. A polling loop then drives the main looper until the splash starts another
 * activity. That activity is built from the recorded intent and its view tree is walked for texts
 * and pixels. The server is stopped last.
 */
package com.garbevan.scanword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import com.garbevan.scanword.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the phone: the launcher intent opens the launcher activity,
 * time passes until the splash hands on, and the texts of the screen then showing are printed and
 * its screenshot saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start(0);
        // Set before the splash is built, so that the splash's first call to the server already
        // goes to this url.
        Constant.ServerLink = server.url();
        Context context = RuntimeEnvironment.getApplication();
        // The package's own launch intent names the launcher activity, which is loaded by class
        // name, so the test needs no hard-coded screen.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, as a phone would when it
        // opens the app.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();

        Intent next = null;
        // Waits up to 20 s of wall time. Each pass sleeps 50 ms so work off the main thread can
        // finish. idle() then runs the main looper's due tasks, and the shadow reports whether the
        // splash has asked for another activity.
        for (long deadline = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Built from the captured intent, so the next screen gets the extras the splash put in it.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs what the new screen posted during setup before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // Sized to the decor view as laid out; Bitmap.createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        server.stop();
    }

    /**
     * Pre-order walk of the tree; buttons are TextViews too, and empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
