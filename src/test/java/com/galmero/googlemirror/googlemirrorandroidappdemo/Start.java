/*
 * A runnable start of the app under Robolectric. main() passes its argument to the test as the
 * "screen" system property, because JUnitCore creates and runs the test itself. It then prints
 * each failure's trace and exits with 0 or 1. The test moves the clock past the splash delay,
 * follows the intent the splash started into MainActivity, and prints and draws the window's decor
 * view. The "shot" property names the PNG file to write.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric: opens the launcher (GalmeroSplashScreen, or
 * GalmeroSplashScreenTV when the argument is "tv"), lets the splash pass, opens the MainActivity
 * that the splash starts, prints the screen's views with their texts and saves a screenshot.
 * Run: mvn -q test-compile exec:exec@start [-Dscreen=tv] [-Dshot=file.png]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // With no argument the phone launcher is used.
        System.setProperty("screen", args.length > 0 ? args[0] : "phone");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when every test passed, so a shell can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Matches "tv" in any case; any other value runs the phone splash.
        boolean tv = "tv".equalsIgnoreCase(System.getProperty("screen"));
        Class<? extends Activity> launcher = tv ? GalmeroSplashScreenTV.class : GalmeroSplashScreen.class;
        Activity splash = Robolectric.buildActivity(launcher).setup().get();
        System.out.println("Launcher: " + splash.getClass().getSimpleName());
        // The clock moves 2000 ms for the TV splash or 4000 ms for the phone splash, the delays
        // checked in ScreensTest.
        ShadowLooper.idleMainLooper(tv ? 2000 : 4000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started: " + next.getComponent().getShortClassName());
        // Building from the splash's intent gives MainActivity the same intent it would get on a
        // device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size, and draw() paints the whole view tree
        // into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File(System.getProperty("shot"));
        // try-with-resources closes the stream even if compress fails; PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first, two more spaces for each level; a text view with id title reads like: TextView
     * #title "Hello".
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                // an id given in code has no name
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // isShown is false when the view or any ancestor is not visible.
        if (!view.isShown()) {
            line.append(" (hidden)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
