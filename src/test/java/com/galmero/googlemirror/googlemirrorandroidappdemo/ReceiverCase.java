/*
 * Base class for Robolectric tests that drive MainActivity through sdk callbacks and read back the
 * sdk calls it makes. start() must run first, because it fills the controller, activity and sdk
 * fields that the other instance helpers use. join() fires a client-join callback, drains the main
 * looper and looks the new session up in the static MainActivity.clients list, which outlives each
 * activity. The @After hook empties that list down to its first entry, so the next test starts
 * from a single entry.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts MainActivity as the splash does and plays a sender's calls into it as the engine would.
 * The activity's sdk object records the native calls that tests look for, then makes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReceiverCase {
    /**
     * Null until start() runs; endSessions checks activity for that case.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    RecordingSdk sdk;

    /**
     * Each override appends a readable entry and then calls super, so the activity still gets the
     * real behaviour. The list is a CopyOnWriteArrayList, so it can be appended from other threads
     * while a test reads it.
     */
    static class RecordingSdk extends GalmeroGoogleMirrorSdk {
        final List<String> calls = new CopyOnWriteArrayList<>();

        RecordingSdk(MainActivity activity) {
            super(activity);
        }

        @Override public int Init(String name) { calls.add("Init " + name); return super.Init(name); }
        @Override public int Close() { calls.add("Close"); return super.Close(); }
        @Override public int StopBroadcast() { calls.add("StopBroadcast"); return super.StopBroadcast(); }
        @Override public int ResumeBroadcast() { calls.add("ResumeBroadcast"); return super.ResumeBroadcast(); }
        @Override public int ChangeServerName(String name) { calls.add("ChangeServerName " + name); return super.ChangeServerName(name); }
        @Override public int RemoveClient(long id) { calls.add("RemoveClient " + id); return super.RemoveClient(id); }
        /**
         * Entries hold the numbers as text; id 7 and time 1000 give "VideoFrameComplete 7 1000".
         */
        @Override public int VideoFrameComplete(long id, long time) { calls.add("VideoFrameComplete " + id + " " + time); return super.VideoFrameComplete(id, time); }
        @Override public int AudioFrameComplete(long id, long time) { calls.add("AudioFrameComplete " + id + " " + time); return super.AudioFrameComplete(id, time); }
        /**
         * Only the name is recorded, not the decoder handle, so tests can only check that the call
         * happened.
         */
        @Override public int OpusDecoderDestroy(long decoder) { calls.add("OpusDecoderDestroy"); return super.OpusDecoderDestroy(decoder); }
    }

    /** Creates MainActivity, hands it the recording sdk, then resumes it and lets it draw. */
    MainActivity start() {
        // The recording sdk is swapped in after create() and before start(), so it records no
        // calls made during onCreate; in the tests, Init is its first entry.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        sdk = new RecordingSdk(activity);
        activity.sdk = sdk;
        // visible() attaches the window so views are measured and laid out; idle() then runs the
        // work posted while resuming.
        controller.start().resume().visible();
        idle();
        return activity;
    }

    /** Ends the sessions a test left, with their threads and clocks. */
    @After
    public void endSessions() {
        // The loop counts down from the last index to 1 so each removal leaves the indices still
        // to visit unchanged, and entry 0 is never removed. With no activity, i starts at 0 and
        // the loop is skipped.
        for (int i = activity == null ? 0 : MainActivity.clients.size() - 1; i > 0; i--) {
            activity.removeClient(MainActivity.clients.get(i).clientId);
        }
    }

    /**
     * Returns null if no session with that id is in the list after the callback's posted work has
     * run.
     */
    ClientSession join(long clientId, String sessionId, String name) {
        sdk.CBClientJoin(clientId, sessionId, name);
        idle();
        return session(clientId);
    }

    /**
     * Linear search by id; returns null when the id is absent, for example after a later session
     * replaced it.
     */
    static ClientSession session(long clientId) {
        for (ClientSession session : MainActivity.clients) {
            if (session.clientId == clientId) {
                return session;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper clock by millis and runs every task that comes due on the way.
     */
    static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits for work on other threads (decoders, players, timers), running the UI thread's tasks. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 polls of about 20 ms each, so about 5 seconds, and idle() after each sleep
        // runs tasks posted from other threads.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    boolean shows(ImageView view, int drawable) {
        // Drawables inflated from the same resource share one constant state, so comparing those
        // tells which resource the view shows.
        return view.getDrawable().getConstantState() == activity.getDrawable(drawable).getConstantState();
    }

    /** A touch on the activity's window, as the screen delivers it. */
    boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both "now", and metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        return activity.dispatchTouchEvent(event);
    }
}
