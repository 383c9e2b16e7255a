/*
 * Drives the receiver's touch handling with synthetic MotionEvents against two joined sessions,
 * Alpha and Beta. The tests check dragging, pinch resizing, raising a touched session, the
 * long-press options, the floating action button's timing, the drawer's list refreshes and the
 * clearing of focus. Setup joins both sessions, lets the looper settle and records MirrorLayout's
 * position in the window. send adds that position to every coordinate, so each test can work in
 * the layout's own pixels. Events go through the activity's dispatchTouchEvent as a real touch
 * would, and idle and idleFor move the clock so that timers and delayed work run.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GesturesTest extends ReceiverCase {
    /**
     * Gravity value handed to the drawer calls below to name the drawer the tests open, close and
     * query.
     */
    private static final int START = 8388611;
    private ClientSession a;
    private ClientSession b;
    /**
     * MirrorLayout's top-left corner in window coordinates, filled in setup.
     */
    private int[] origin = new int[2];
    private long downTime;

    @Before
    public void twoSessions() {
        start();
        a = join(1, "S1", "Alpha");
        b = join(2, "S2", "Beta");
        idle();
        activity.mirrorLayout.getLocationInWindow(origin);
    }

    /** A touch at MirrorLayout's own coordinates, with up to two pointers. */
    private void send(int action, float... xy) {
        // Only a new gesture takes a fresh down time; later moves, pointer changes and the up
        // reuse it, so all of the events read as one gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Coordinates come as x,y pairs, one pair per pointer, so four floats make a two-finger
        // event; pointer ids are 0 and 1 in argument order.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Shifts layout coordinates into the window coordinates that dispatchTouchEvent works
            // in.
            coords[i].x = origin[0] + xy[2 * i];
            coords[i].y = origin[1] + xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta state and button state 0, x and y precision 1, then
        // device, edge flags, source and flags 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Uses the view's translated position rather than its layout bounds, so the centre follows
     * views moved with setX and setY.
     */
    private static float centreX(View view) {
        return view.getX() + view.getWidth() / 2f;
    }

    private static float centreY(View view) {
        return view.getY() + view.getHeight() / 2f;
    }

    /** Runs the drawer's slide as the screen's frames would. */
    private void settleDrawer() {
        // No frames are drawn under the test, so the slide is stepped by hand: 20 steps of 50 ms
        // give one second of clock, each followed by computeScroll to move the drawer.
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            activity.drawerLayout.computeScroll();
        }
    }

    private void tap(View view) {
        send(MotionEvent.ACTION_DOWN, centreX(view), centreY(view));
        send(MotionEvent.ACTION_UP, centreX(view), centreY(view));
        // Lets work posted by the up event run before the caller checks the result.
        idleFor(10);
    }

    @Test
    public void aDraggedViewCarriesItsTitleBorderPreviewAndBadge() {
        View video = a.videoView;
        int title = a.labelView.getHeight();
        // Beta's title is knocked to x 0 first; the last check before the release shows it ends
        // over Beta's video again.
        b.labelView.setX(0);
        // The expected values put Alpha's video at x 2 and its title at y 2 before the drag, so a
        // drag of (40, 30) gives left 2 + 40 = 42 and top 2 + title + 30; the title, border and
        // preview move with it.
        float x = centreX(video);
        float y = centreY(video);
        send(MotionEvent.ACTION_DOWN, x, y);
        send(MotionEvent.ACTION_MOVE, x + 20, y + 15);
        send(MotionEvent.ACTION_MOVE, x + 40, y + 30);
        assertEquals(42, video.getLeft());
        assertEquals(2 + title + 30, video.getTop());
        assertEquals(42f, a.labelView.getX(), 0);
        assertEquals(video.getTop() - title, a.labelView.getY(), 0);
        assertEquals(video.getTop() - title, a.borderView.getY(), 0);
        assertEquals(42f, a.preview.getX(), 0);
        assertEquals(b.videoView.getX(), b.labelView.getX(), 0);

        // After release the badge sits at the video's right edge less its own width and 10 pixels,
        // level with the title's top.
        send(MotionEvent.ACTION_UP, x + 40, y + 30);
        assertEquals(42f + video.getWidth() - a.playButton.getWidth() - 10, a.playButton.getX(), 0);
        assertEquals(video.getTop() - title, a.playButton.getY(), 0);
    }

    @Test
    public void aDragKeepsOneHundredFiftyPixelsOfTheViewInside() {
        View video = a.videoView;
        float x = centreX(video);
        float y = centreY(video);
        send(MotionEvent.ACTION_DOWN, x, y);
        // A drag 1000 pixels past the right and top edges stops with 150 pixels of the video
        // inside: left = layout width − 150 and top = 150 − video height; the opposite drag gives
        // the mirror values.
        send(MotionEvent.ACTION_MOVE, x + 1000, y - 1000);
        assertEquals(activity.mirrorLayout.getWidth() - 150, video.getLeft());
        assertEquals(150 - video.getHeight(), video.getTop());
        send(MotionEvent.ACTION_MOVE, x - 1000, y + 1000);
        assertEquals(150 - video.getWidth(), video.getLeft());
        assertEquals(activity.mirrorLayout.getHeight() - 150, video.getTop());
        send(MotionEvent.ACTION_UP, x - 1000, y + 1000);
    }

    /**
     * Horizontal two-finger pinch at height y. The first finger stays at x0, the second starts at
     * x1 and steps through x1Moves, then the second lifts before the first; pointer index 1 is
     * packed into the action with ACTION_POINTER_INDEX_SHIFT.
     */
    private void pinch(float y, float x0, float x1, float... x1Moves) {
        send(MotionEvent.ACTION_DOWN, x0, y);
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y, x1, y);
        for (float x : x1Moves) {
            send(MotionEvent.ACTION_MOVE, x0, y, x, y);
        }
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y, x1Moves[x1Moves.length - 1], y);
        send(MotionEvent.ACTION_UP, x0, y);
        idle();
    }

    @Test
    public void aPinchResizesTheActiveViewKeepingItsAspectWithinHalfToDouble() {
        View video = a.videoView;
        int width = video.getWidth();
        int height = video.getHeight();
        float y = centreY(video);
        // Spans go 200, 240 and 288, and the expected factor of 1.2 is 288 / 240, the change over
        // the last move alone; the height follows at the video's own aspect, within a pixel of
        // rounding.
        pinch(y, 59, 259, 299, 347);
        assertEquals((int) (width * 1.2f), video.getWidth());
        assertEquals(video.getWidth() * height / (double) width, video.getHeight(), 1);
        assertEquals(video.getWidth(), a.labelView.getWidth());
        // The border is one handle wider than the video and as tall as the title plus the video.
        assertEquals(video.getWidth() + activity.mirrorLayout.getHandleSize(), a.borderView.getWidth());
        assertEquals(a.labelView.getHeight() + video.getHeight(), a.borderView.getHeight());

        width = video.getWidth();
        // Spans go 200, 240 and 600; 600 / 240 = 2.5, which the resize caps at double the width it
        // started from.
        pinch(centreY(video), video.getLeft() + 8, video.getLeft() + 208, video.getLeft() + 248, video.getLeft() + 608);
        assertEquals(width * 2, video.getWidth());

        width = video.getWidth();
        float below = activity.mirrorLayout.getHeight() - 5;
        // A pinch 5 pixels above the layout's bottom edge must leave the active view's width
        // unchanged.
        pinch(below, 20, 220, 250, 300);
        assertEquals(width, video.getWidth());
    }

    @Test
    public void aTouchedSessionRisesAboveTheOthers() {
        // Beta is marked playing first, which shows its preview.
        sdk.CBNotify(2, 1);
        tap(b.videoView);
        tap(b.videoView);
        // Beta, second in the list, becomes active index 1; its views rise to level and elevation
        // 100 and its preview to 120, while every Alpha view stays at 0.
        assertEquals(1, activity.mirrorLayout.activeIndex);
        for (View view : new View[] {b.videoView, b.labelView, b.borderView, b.playButton}) {
            assertEquals(100f, ((LevelHolder) view.getTag()).level, 0);
            assertEquals(100f, view.getZ(), 0);
        }
        assertEquals(120f, ((LevelHolder) b.preview.getTag()).level, 0);
        for (View view : new View[] {a.videoView, a.labelView, a.borderView, a.playButton, a.preview}) {
            assertEquals(0f, ((LevelHolder) view.getTag()).level, 0);
            assertEquals(0f, view.getZ(), 0);
        }
    }

    private Dialog longPress(View view) {
        // Resetting ShadowDialog first makes getLatestDialog return the dialog this press opened,
        // or null; the touch is held for 1000 ms of clock before the lift.
        ShadowDialog.reset();
        send(MotionEvent.ACTION_DOWN, centreX(view), centreY(view));
        idleFor(1000);
        send(MotionEvent.ACTION_UP, centreX(view), centreY(view));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLongPressOpensTheSessionsOptionsToEjectItOrToggleItsAudio() {
        // The options dialog is titled with the session's device name; its audio button turns from
        // the volume-up icon to the volume-off icon, turns the session's audio off and closes the
        // dialog.
        Dialog options = longPress(a.videoView);
        assertEquals("Alpha", ((TextView) options.findViewById(R.id.dialog_title_B)).getText().toString());
        ImageButton audio = options.findViewById(R.id.table_row2_bt_audio);
        assertTrue(shows(audio, R.drawable.ic_volume_up_white_36dp));
        audio.performClick();
        assertTrue(shows(audio, R.drawable.ic_volume_off_white_36dp));
        assertFalse(a.audioOn);
        assertFalse(options.isShowing());

        // Eject asks the SDK to remove client 1 and drops the session from the list.
        longPress(a.videoView).findViewById(R.id.table_row1_bt_eject).performClick();
        assertTrue(sdk.calls.contains("RemoveClient 1"));
        assertEquals(null, session(1));
    }

    @Test
    public void theFabShowsOnATouchHidesTenSecondsLaterWithSessionsAndOpensTheDrawer() {
        View fab = activity.findViewById(R.id.fab);
        // The button is hidden first so that the touch's effect shows: a touch brings it back, and
        // it hides again between 9.9 and 10.1 seconds later.
        MainActivity.hideFab(activity);
        send(MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.VISIBLE, fab.getVisibility());
        idleFor(9900);
        assertEquals(View.VISIBLE, fab.getVisibility());
        idleFor(200);
        assertEquals(View.GONE, fab.getVisibility());

        // With no sessions left, the button is still visible 11 seconds after a touch, and
        // clicking it opens the drawer.
        activity.removeClient(1);
        activity.removeClient(2);
        send(MotionEvent.ACTION_DOWN, 5, 5);
        idleFor(11000);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        settleDrawer();
        assertTrue(activity.drawerLayout.isDrawerOpen(START));
    }

    @Test
    public void theDrawerRefreshesItsListAsItOpensAndClosesAndClosesWithoutFocus() {
        // One-element array so that the anonymous observer can count its onChanged calls.
        int[] changes = {0};
        activity.clientAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        DrawerLayout drawer = activity.drawerLayout;
        // Opening and closing without animation must each make the adapter report a change.
        drawer.openDrawer(START, false);
        assertTrue(changes[0] > 0);
        int opened = changes[0];
        drawer.closeDrawer(START, false);
        assertTrue(changes[0] > opened);

        drawer.openDrawer(START, false);
        // Losing window focus while the drawer is open closes it once its slide is run.
        activity.onWindowFocusChanged(false);
        settleDrawer();
        assertFalse(drawer.isDrawerVisible(START));
    }

    @Test
    public void aTapOutsideTheFocusedTitleFieldClearsItsFocus() {
        activity.drawerLayout.openDrawer(START);
        settleDrawer();
        EditText title = activity.findViewById(R.id.textview_title);
        assertTrue(title.requestFocus());
        // Robolectric keeps the window's focus apart, as the activity's shadow
        shadowOf(activity).setCurrentFocus(title);
        // A touch at the layout's bottom-right corner, away from the field, must take the focus
        // from it.
        send(MotionEvent.ACTION_DOWN, activity.mirrorLayout.getWidth() - 5, activity.mirrorLayout.getHeight() - 5);
        assertFalse(title.hasFocus());

        assertTrue(title.requestFocus());
        // Clicking the focused field itself also leaves it without focus.
        title.performClick();
        assertFalse(title.hasFocus());
    }
}
