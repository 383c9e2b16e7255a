/*
 * Tests for sender sessions on a started receiver. Each test fires sdk callbacks through
 * ReceiverCase.join or directly, then checks the drawer rows, the video slots, which session has
 * the audio, the decoders and the recorded sdk calls. Row 0 of the drawer list is the header with
 * the title, edit, broadcast and security buttons, and the session rows follow from row 1. The
 * pixel numbers hold for the screen size the tests run with.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.EditText;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SessionsTest extends ReceiverCase {

    @Before
    public void startReceiver() {
        start();
    }

    /**
     * Idle first so the adapter has bound rows for the latest change; the result is null if that
     * position has no laid-out row.
     */
    private NavViewHolder row(int position) {
        idle();
        return (NavViewHolder) activity.clientRecyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Copies a slot into an array as x, y, width, height so that assertArrayEquals can compare it.
     */
    private int[] slot(int index) {
        DisplayRect rect = activity.clientSlots[index];
        return new int[] {rect.x, rect.y, rect.w, rect.height};
    }

    /**
     * Adds a resource qualifier such as "+land" and sends the new configuration to the activity,
     * then runs the posted work.
     */
    private void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
    }

    @Test
    public void aJoiningSenderGetsARowAViewSlotAudioAndATickingClock() throws Exception {
        ClientSession session = join(7, "S1", "Pixel");
        NavViewHolder row = row(1);
        assertEquals("Pixel", row.deviceName.getText().toString());
        assertEquals("S1", row.connectionId.getText().toString());
        assertTrue(shows(row.audioIcon, R.drawable.ic_volume_up_white_36dp));
        assertTrue(shows(row.ejectButton, R.drawable.ic_eject_white_36dp));
        assertTrue(session.audioOn);

        // one session fills the portrait screen's slot 0, under its title
        int title = session.labelView.getHeight();
        assertEquals(View.VISIBLE, session.videoView.getVisibility());
        assertEquals(View.VISIBLE, session.labelView.getVisibility());
        assertEquals(title, session.videoView.getTop());
        assertEquals(314, session.videoView.getWidth());
        assertEquals(470 - title, session.videoView.getHeight());
        // the border around them is an offWhite frame
        Bitmap border = Bitmap.createBitmap(session.borderView.getWidth(), session.borderView.getHeight(), Bitmap.Config.ARGB_8888);
        session.borderView.draw(new Canvas(border));
        assertEquals(0xFFF2F2F2, border.getPixel(2, border.getHeight() / 2));
        assertEquals(0, border.getPixel(border.getWidth() / 2, border.getHeight() / 2));

        // The label gains an elapsed time that advances each second; waitFor polls until each
        // value appears.
        waitFor(() -> session.labelView.getText().toString().equals("Pixel  [00:00:01]"));
        waitFor(() -> session.labelView.getText().toString().equals("Pixel  [00:00:02]"));
        // A second sender joins without audio while the first still holds it.
        assertFalse(join(8, "S2", "Tab").audioOn);
    }

    @Test
    public void aRepeatedSessionIdReplacesTheEarlierEntry() {
        ClientSession first = join(7, "S1", "Pixel");
        ClientSession second = join(9, "S1", "Pixel again");
        assertEquals(2, MainActivity.clients.size());
        assertNull(session(7));
        assertTrue(second.audioOn);
        assertEquals(first.videoView, second.videoView);
        assertEquals("Pixel again", row(1).deviceName.getText().toString());
    }

    @Test
    public void aLeavingSenderLosesItsRowAndViewsAndItsDecodersAreReleased() {
        ClientSession leaving = join(7, "S1", "Pixel");
        ClientSession staying = join(8, "S2", "Tab");
        // Gives the view a surface and then feeds one video and one audio callback for client 7,
        // so it has a decoder thread and an Opus decoder to release.
        leaving.videoView.setSurfaceTexture(new SurfaceTexture(0));
        byte[] config = {0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x68, (byte) 0xce};
        sdk.CBReceiveVideo(7, 1, 1, 1, 64, 48, ByteBuffer.wrap(config), config.length, 0, 0, 0, 1);
        sdk.CBReceiveAudio(7, 0, 18, ByteBuffer.allocate(0), 0, 0, 0, 2, "", "", "");
        VideoDecoderThread decoder = leaving.videoThread;

        // After the drop, the adapter has the header and the "Tab" row, and client 7's views are
        // hidden.
        sdk.CBClientDrop(7);
        idle();
        assertEquals(2, activity.clientAdapter.getItemCount());
        assertEquals("Tab", row(1).deviceName.getText().toString());
        assertEquals(View.INVISIBLE, leaving.videoView.getVisibility());
        assertEquals(View.INVISIBLE, leaving.labelView.getVisibility());
        assertTrue(staying.audioOn);
        // The decoder thread has ended, the Opus handle is zeroed and its destroy call was made.
        assertFalse(decoder.isAlive());
        assertEquals(0, leaving.opusDecoder);
        assertTrue(sdk.calls.contains("OpusDecoderDestroy"));
    }

    @Test
    public void aRowsEjectButtonEndsTheSessionThroughTheEngine() {
        join(7, "S1", "Pixel");
        // Eject is expected to go through the engine's RemoveClient, after which the list is back
        // to its single entry.
        row(1).ejectButton.performClick();
        assertTrue(sdk.calls.contains("RemoveClient 7"));
        assertEquals(1, MainActivity.clients.size());
    }

    @Test
    public void aRowsAudioIconGivesThatSessionTheAudioAlone() {
        ClientSession first = join(7, "S1", "Pixel");
        ClientSession second = join(8, "S2", "Tab");
        // Clicking row 2's icon moves the audio to the second session and turns it off for the
        // first; clicking it again turns it off for both.
        row(2).audioIcon.performClick();
        assertTrue(second.audioOn);
        assertFalse(first.audioOn);
        assertTrue(shows(row(2).audioIcon, R.drawable.ic_volume_up_white_36dp));
        assertTrue(shows(row(1).audioIcon, R.drawable.ic_volume_off_white_36dp));

        row(2).audioIcon.performClick();
        assertFalse(second.audioOn);
        assertFalse(first.audioOn);
    }

    @Test
    public void theDrawerHeaderRenamesStopsAndLocksTheReceiver() {
        NavViewHolder header = row(0);
        EditText title = header.titleField;
        title.setText("Den");
        header.editButton.performClick();
        // 100 ms lets the rename and the focus change finish.
        idleFor(100);
        assertTrue(sdk.calls.contains("ChangeServerName Den"));
        assertFalse(title.hasFocus());

        // Pausing and resuming starts the receiver again, and the last call is Init with the new
        // name.
        controller.pause().resume();
        assertEquals("Init Den", sdk.calls.get(sdk.calls.size() - 1));

        header.broadcastButton.performClick();
        assertEquals("StopBroadcast", sdk.calls.get(sdk.calls.size() - 1));
        assertTrue(shows(header.broadcastButton, R.drawable.radio_telescope_off));
        header.broadcastButton.performClick();
        assertEquals("ResumeBroadcast", sdk.calls.get(sdk.calls.size() - 1));
        assertTrue(shows(header.broadcastButton, R.drawable.radio_telescope_on));

        // The lock button only switches its icon here; no sdk call is checked.
        header.securityButton.performClick();
        assertTrue(shows(header.securityButton, R.drawable.security_locked));
        header.securityButton.performClick();
        assertTrue(shows(header.securityButton, R.drawable.security_unlocked));
    }

    @Test
    public void pauseClosesTheReceiverAndEndsEverySession() {
        // Three sessions; pause must call Close, bring the list back to one entry and hide all
        // three video views.
        ClientSession[] sessions = {join(1, "S1", "A"), join(2, "S2", "B"), join(3, "S3", "C")};
        controller.pause();
        idle();
        assertTrue(sdk.calls.contains("Close"));
        assertEquals(1, MainActivity.clients.size());
        for (ClientSession session : sessions) {
            assertEquals(View.INVISIBLE, session.videoView.getVisibility());
        }
    }

    @Test
    public void slotsFollowTheSessionCountAndOrientation() {
        join(1, "S1", "A");
        assertArrayEquals(new int[] {0, 0, 314, 470}, slot(0));
        join(2, "S2", "B");
        assertArrayEquals(new int[] {2, 2, 314, 187}, slot(0));
        assertArrayEquals(new int[] {2, 237, 314, 187}, slot(1));
        join(3, "S3", "C");
        assertArrayEquals(new int[] {2, 2, 112, 187}, slot(0));
        assertArrayEquals(new int[] {204, 2, 112, 187}, slot(1));
        assertArrayEquals(new int[] {2, 237, 312, 187}, slot(2));
        join(4, "S4", "D");
        assertArrayEquals(new int[] {2, 251, 112, 171}, slot(2));
        assertArrayEquals(new int[] {204, 251, 112, 171}, slot(3));

        // In landscape the slots are laid out again for the wider screen, and session 4's view
        // moves to its new left of 279.
        rotate("+land");
        assertArrayEquals(new int[] {279, 2, 187, 112}, slot(1));
        assertArrayEquals(new int[] {279, 176, 187, 96}, slot(3));
        assertEquals(279, session(4).videoView.getLeft());

        // Removes ids 4, 3 and 2 and then lays out again, so session 1 alone fills the 464 x 314
        // landscape slot.
        for (long id = 4; id > 1; id--) {
            activity.removeClient(id);
        }
        activity.relayoutClients();
        assertArrayEquals(new int[] {0, 0, 464, 314}, slot(0));
        join(2, "S2", "B");
        assertArrayEquals(new int[] {279, 2, 187, 272}, slot(1));
        join(3, "S3", "C");
        assertArrayEquals(new int[] {2, 162, 462, 112}, slot(2));
    }

    @Test
    public void audioPassesToTheFirstRemainingSessionOnlyWhenItsHolderLeaves() {
        ClientSession a = join(1, "S1", "A");
        ClientSession b = join(2, "S2", "B");
        ClientSession c = join(3, "S3", "C");
        activity.removeClient(2);
        assertTrue(a.audioOn);
        assertFalse(c.audioOn);
        activity.removeClient(1);
        assertTrue(c.audioOn);
        assertFalse(b.audioOn);
    }
}
