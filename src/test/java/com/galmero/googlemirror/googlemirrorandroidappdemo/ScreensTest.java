/*
 * Tests for the screens around the receiver: the phone splash's delay and tap, the TV splash's
 * loading text, the main screen's first state, a failed start, and the app-rating prompt. The
 * splash tests build their own activities and read the started intent from Robolectric's shadow.
 * The main-screen tests launch through ReceiverCase.start(). The rating test seeds the "apprater"
 * preferences and launches repeatedly, checking each launch for a new dialog.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends ReceiverCase {

    /**
     * A splash passes only if it started MainActivity and is finishing.
     */
    private static void assertOpensMain(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void phoneSplashOpensMainAfterFourSecondsOrOnATap() {
        GalmeroSplashScreen splash = Robolectric.buildActivity(GalmeroSplashScreen.class).create().start().resume().get();
        // Robolectric runs a view animation to its end at the first idle, 4 s on
        splash.logoView.clearAnimation();
        // At 3900 ms nothing has been started yet; the next 100 ms reach 4000 ms, when
        // MainActivity must open.
        idleFor(3900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(100);
        assertOpensMain(splash);

        // A second splash built with setup(), which runs create, start, resume and visible; a
        // click on its content view opens MainActivity without any wait.
        GalmeroSplashScreen tapped = Robolectric.buildActivity(GalmeroSplashScreen.class).setup().get();
        tapped.findViewById(android.R.id.content).performClick();
        assertOpensMain(tapped);
    }

    @Test
    public void tvSplashStepsItsLoadingTextThenOpensMainAfterTwoSeconds() {
        GalmeroSplashScreenTV splash = Robolectric.buildActivity(GalmeroSplashScreenTV.class).setup().get();
        TextView text = splash.findViewById(R.id.splash_load_text);
        // Five 250 ms steps reach 1250 ms: the dots grow from one to three, clear, then start
        // again at one.
        String[] steps = {"Loading.", "Loading..", "Loading...", "Loading", "Loading."};
        for (String step : steps) {
            idleFor(250);
            assertEquals(step, text.getText().toString());
        }
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 1250 + 750 = 2000 ms, when the TV splash opens MainActivity.
        idleFor(750);
        assertOpensMain(splash);
    }

    @Test
    public void mainScreenStartsTheReceiverUnderTheDeviceName() {
        start();
        EditText title = activity.findViewById(R.id.textview_title);
        assertEquals(Build.MODEL, title.getText().toString());
        assertTrue(activity.findViewById(R.id.imgbtn_broadcast_title) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(8388611));
        // Before any sender joins, the layout already holds four views and the clients list holds
        // one entry.
        assertEquals(4, activity.mirrorLayout.views.size());
        assertEquals(1, MainActivity.clients.size());
        assertEquals("Init " + Build.MODEL, sdk.calls.get(0));
    }

    @Test
    public void aFailedStartShowsInternalErrorAndFinishes() {
        // With the device model set empty, create() alone must show the "Internal Error" toast and
        // finish the activity.
        ShadowBuild.setModel("");
        Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("Internal Error", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    private Dialog launchAndGetPrompt() {
        // Clearing the dialog record makes getLatestDialog return null unless this launch showed a
        // dialog.
        ShadowDialog.reset();
        start();
        // Each call is one full launch, so each one moves the stored launch count forward.
        controller.pause();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratingPromptComesOnTheSeventhLaunchAfterSeventyTwoHours() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        long hour = 3600 * 1000L;
        // Count 5, with the first launch 73 hours ago: the next launch is the sixth and shows
        // nothing, and the one after is the seventh and shows the prompt.
        prefs.edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 73 * hour).commit();
        assertNull("6th launch", launchAndGetPrompt());
        Dialog rate = launchAndGetPrompt();
        rate.findViewById(R.id.dialog_rate_btn).performClick();
        // The rate button opens the app's store page and closes the dialog.
        assertEquals("market://details?id=com.galmero.googlemirror.googlemirrorandroidappdemo",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        assertFalse(rate.isShowing());

        // With 71 hours, under the 72-hour mark, no prompt appears even though the count is past
        // seven.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 71 * hour).commit();
        assertNull("71 h", launchAndGetPrompt());
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 73 * hour).commit();
        Dialog later = launchAndGetPrompt();
        // "Later" closes the prompt but does not set dontshowagain, so the next launch can prompt
        // again.
        later.findViewById(R.id.dialog_later_btn).performClick();
        assertFalse(later.isShowing());
        assertFalse(prefs.contains("dontshowagain"));

        // "Never" sets dontshowagain; after that a launch shows no prompt and leaves the launch
        // count as it was.
        launchAndGetPrompt().findViewById(R.id.dialog_never_btn).performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        long launches = prefs.getLong("launch_count", 0);
        assertNull(launchAndGetPrompt());
        assertEquals(launches, prefs.getLong("launch_count", 0));
    }
}
