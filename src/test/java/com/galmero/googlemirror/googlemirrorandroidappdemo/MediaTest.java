/*
 * Feeds one joined sender, client 7, media and notices through the SDK's callbacks and checks what
 * the receiver does with them. The tests cover video decoded onto the session's TextureView,
 * stills in the preview, AAC and Opus audio played through AudioTrack, volume, the playback clock,
 * pause and resume, and dialogs. Each acknowledgement the receiver sends back is read from
 * sdk.calls as text such as "VideoFrameComplete 7 100", where the last number is the frame's time.
 * Decoding runs on other threads, so tests wait for those entries with waitFor. A static
 * ShadowAudioTrack listener collects every buffer written to a track and is removed after each
 * test.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

public class MediaTest extends ReceiverCase {
    // SPS, PPS and SEI NAL units, each behind a 00 00 00 01 start code
    private static final byte[] CONFIG = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, 0, 0, 0, 1, 0x06, 0x05};
    /**
     * Two-byte AAC decoder configuration, sent with audio frame id 16.
     */
    private static final byte[] AAC_CONFIG = {0x11, (byte) 0x90};
    // 20 ms of a 440 Hz tone, stereo at 48 kHz, made by libopus's encoder
    private static final String OPUS = "7c880277528d468abd476e74bf46d91b2c4768dc4f10d0ab4e11f7a7931123d58a7d7e7bcfd74653e46c6c236bb6aa72508ce1f48727a43171c0e3df009ae71bcf";

    private ClientSession session;
    /**
     * The listener may add from a playback thread while a test reads, hence the copy-on-write
     * list.
     */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);

    @Before
    public void joinASender() {
        start();
        session = join(7, "S1", "Pixel");
        // The video view gets a SurfaceTexture before any video arrives, for a decoder to render
        // to.
        session.videoView.setSurfaceTexture(new SurfaceTexture(0));
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stopListening() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private void video(int keyFrame, int frameId, byte[] data, double presentationSeconds, long time) {
        // Sends one 640-by-360 frame for client 7; as the tests use them, ids 1 and 3 carry a
        // codec config that starts a decoder, 0 a frame for it, 5 nothing handled, 6 a photo and 7
        // cover art.
        sdk.CBReceiveVideo(7, keyFrame, frameId, 1, 640, 360, ByteBuffer.wrap(data), data.length, presentationSeconds, 0, 0, time);
    }

    private void audio(int frameId, byte[] data, long time) {
        // Sends one 48 kHz frame for client 7 with its time also given in seconds; as the tests
        // use them, ids are 16 AAC config, 15 AAC frame, 18 Opus start, 19 Opus packet and 20
        // acknowledged only.
        sdk.CBReceiveAudio(7, 0, frameId, ByteBuffer.wrap(data), data.length, time / 1000.0, 48000, time, "", "", "");
    }

    private void waitForCall(String call) throws InterruptedException {
        waitFor(() -> sdk.calls.contains(call));
    }

    private static byte[] opusPacket() {
        // Reads the hex string two digits per byte.
        byte[] packet = new byte[OPUS.length() / 2];
        for (int i = 0; i < packet.length; i++) {
            packet[i] = (byte) Integer.parseInt(OPUS.substring(2 * i, 2 * i + 2), 16);
        }
        return packet;
    }

    private static byte[] still(Bitmap.CompressFormat format) {
        // A 40-by-20 solid red image, compressed in the given format at quality 100, to send as a
        // still.
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        red.compress(format, 100, out);
        return out.toByteArray();
    }

    private Bitmap drawPreview() {
        PreviewView preview = session.preview;
        // Draws the preview as it is now into a bitmap of its size, so that single pixels can be
        // checked.
        Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void aVideoStreamIsDecodedOntoTheSessionsSurfaceAcknowledgedAndFittedToItsSlot() throws Exception {
        video(1, 1, CONFIG, 0, 100);
        VideoDecoderThread first = session.videoThread;
        video(0, 0, new byte[] {0, 0, 0, 1, 0x41, 1, 2, 3}, 0.04, 101);
        waitForCall("VideoFrameComplete 7 100");
        waitForCall("VideoFrameComplete 7 101");
        // The stream's size reaches the session, and after layout the video fits its slot: 314 ×
        // 360 / 640 = 176.625, cut to 176.
        waitFor(() -> session.width == 640 && session.height == 360);
        idle();
        assertEquals(314, session.videoView.getWidth());
        assertEquals(176, session.videoView.getHeight());
        // With the audio clock at 2 s, a frame flagged to render is kept, an unflagged one due at
        // 1 s is dropped and one due at 3 s is kept.
        session.currentPlaybackTime = 2;
        assertFalse(session.onFrameDecoded(true, 1000000, 0));
        assertTrue(session.onFrameDecoded(false, 1000000, 0));
        assertFalse(session.onFrameDecoded(false, 3000000, 0));

        // A new config replaces the decoder: a different thread takes over and the old one has
        // ended.
        video(1, 3, CONFIG, 0, 102);
        assertNotSame(first, session.videoThread);
        assertFalse(first.isAlive());
        waitForCall("VideoFrameComplete 7 102");
    }

    @Test
    public void theCodecConfigIsSplitAtItsLastStartCode() throws Exception {
        video(1, 1, CONFIG, 0, 100);
        waitForCall("VideoFrameComplete 7 100");
        // CONFIG is 21 bytes with its last start code at index 15, so csd-0 takes bytes 0 to 14
        // and csd-1 the 6 bytes from there; the format is read from the decoder thread's private
        // decoderFormat field.
        MediaFormat format = ReflectionHelpers.getField(session.videoThread, "decoderFormat");
        byte[] csd0 = new byte[format.getByteBuffer("csd-0").remaining()];
        format.getByteBuffer("csd-0").get(csd0);
        byte[] csd1 = new byte[format.getByteBuffer("csd-1").remaining()];
        format.getByteBuffer("csd-1").get(csd1);
        assertArrayEquals(java.util.Arrays.copyOf(CONFIG, 15), csd0);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x06, 0x05}, csd1);
    }

    @Test
    public void videoFramesWithoutADecoderAreAcknowledgedAtOnceAndOtherIdsIgnored() {
        // With no decoder, a frame with id 0 is acknowledged at once and one with id 5 is not; a
        // config for unknown client 99 starts nothing and is not acknowledged.
        video(0, 0, new byte[8], 0, 200);
        assertTrue(sdk.calls.contains("VideoFrameComplete 7 200"));
        video(0, 5, new byte[8], 0, 201);
        assertFalse(sdk.calls.contains("VideoFrameComplete 7 201"));
        sdk.CBReceiveVideo(99, 1, 1, 1, 640, 360, ByteBuffer.wrap(CONFIG), CONFIG.length, 0, 0, 0, 202);
        assertNull(session.videoThread);
        assertFalse(sdk.calls.contains("VideoFrameComplete 99 202"));
    }

    @Test
    public void stoppingAFullDecoderQueueAcknowledgesEveryFrameOnce() {
        // The video decoder is built directly and given 16 frames, and the AAC decoder gets 16
        // frames with id 15.
        VideoDecoderThread video = new VideoDecoderThread(activity, session.videoView, session, null, 64, 48, true, 0);
        session.audioThread = new AudioDecoderThread(AAC_CONFIG, session, false, 16);
        for (int time = 1; time <= 16; time++) {
            FrameData frame = new FrameData();
            frame.buffer = ByteBuffer.wrap(new byte[8]);
            frame.timestamp = time;
            video.enqueueFrame(frame);
            audio(15, new byte[8], time);
        }
        video.stopDecoding();
        sdk.CBDeinitAudio(7, 0, 0);
        for (int time = 1; time <= 16; time++) {
            // Each time must appear exactly once for each stream: stopping neither loses a queued
            // frame's acknowledgement nor sends it twice.
            assertEquals(1, Collections.frequency(sdk.calls, "VideoFrameComplete 7 " + time));
            assertEquals(1, Collections.frequency(sdk.calls, "AudioFrameComplete 7 " + time));
        }
        assertNull(session.audioThread);
    }

    @Test
    public void framesReachingAFailedDecoderAreStillAcknowledged() throws Exception {
        // an H.264 decoder that cannot be configured, and a VP8 one whose output format has no width
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override public void process(ByteBuffer in, ByteBuffer out) { }
            @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) { throw new IllegalStateException(); }
        }));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_VP8, new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
            @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) { format.removeKey(MediaFormat.KEY_WIDTH); }
        }));
        // The first stream meets the decoder that cannot be configured; its frames must still be
        // acknowledged.
        video(1, 1, CONFIG, 0, 100);
        video(0, 0, new byte[8], 0.04, 101);
        waitForCall("VideoFrameComplete 7 100");
        waitForCall("VideoFrameComplete 7 101");

        // A second config with id 3 starts a fresh decoder, and its frames must be acknowledged
        // too.
        video(1, 3, CONFIG, 0, 102);
        video(0, 0, new byte[8], 0.08, 103);
        waitForCall("VideoFrameComplete 7 102");
        waitForCall("VideoFrameComplete 7 103");
    }

    @Test
    public void photosAndCoverArtShowInThePreview() {
        // A PNG with id 6 shows in the preview and hides the play button; the fitted 2:1 image
        // fills the preview's width, so its middle row is red even at x 2.
        video(0, 6, still(Bitmap.CompressFormat.PNG), 0, 300);
        idle();
        assertTrue(sdk.calls.contains("VideoFrameComplete 7 300"));
        assertEquals(View.VISIBLE, session.preview.getVisibility());
        assertEquals(View.INVISIBLE, session.playButton.getVisibility());
        Bitmap photo = drawPreview();
        assertEquals(Color.RED, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));

        // A JPEG with id 7 is cover art, drawn in the middle over an opaque grey whose red equals
        // its green and is at least 0x44; the centre is checked by ranges because JPEG is lossy.
        video(0, 7, still(Bitmap.CompressFormat.JPEG), 0, 301);
        idle();
        assertTrue(sdk.calls.contains("VideoFrameComplete 7 301"));
        Bitmap cover = drawPreview();
        int centre = cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
        int background = cover.getPixel(10, 10);
        assertEquals(Color.red(background), Color.green(background));
        assertTrue(Color.alpha(background) == 255 && Color.red(background) >= 0x44);
        // the photo, fitted, covers the preview's middle row from edge to edge; the cover art, half size, does not
        assertEquals(Color.RED, photo.getPixel(2, photo.getHeight() / 2));
        assertNotEquals(centre, cover.getPixel(8, cover.getHeight() / 2));
    }

    @Test
    public void aacAudioIsDecodedPlayedAcknowledgedAndClocked() throws Exception {
        // The AAC config is acknowledged at once; three frames follow, the first buffer written to
        // the track carries the frame's bytes, and the session's playback time then reads above 0.
        audio(16, AAC_CONFIG, 400);
        assertTrue(sdk.calls.contains("AudioFrameComplete 7 400"));
        byte[] frame = {0x21, 0x10, 0x05, 0x04, 0x03};
        for (int time = 401; time <= 403; time++) {
            audio(15, frame, time);
        }
        waitForCall("AudioFrameComplete 7 403");
        waitFor(() -> !played.isEmpty());
        assertArrayEquals(frame, played.get(0));
        waitFor(() -> sdk.CBGetCurrentPlaybackTime(7) > 0);

        // silent while the session's audio is off
        activity.onAudioToggle(1);
        played.clear();
        for (int time = 404; time <= 406; time++) {
            audio(15, frame, time);
        }
        waitFor(() -> !played.isEmpty());
        // Buffers are still written, but as zeros of the frame's length.
        assertArrayEquals(new byte[frame.length], played.get(0));
    }

    @Test
    public void opusAudioIsDecodedByTheLibraryAndPlayed() throws Exception {
        // Id 18 with no data creates the native Opus decoder and is acknowledged.
        audio(18, new byte[0], 500);
        assertTrue(session.opusDecoder != 0);
        assertTrue(sdk.calls.contains("AudioFrameComplete 7 500"));
        audio(19, opusPacket(), 501);
        assertTrue(sdk.calls.contains("AudioFrameComplete 7 501"));
        waitFor(() -> !played.isEmpty());
        byte[] pcm = played.get(0);
        // 20 ms at 48 kHz is 960 samples, and 16-bit stereo makes 960 × 2 × 2 = 3840 bytes; a
        // non-zero long at byte 1000 shows the output is not silence.
        assertEquals(960 * 2 * 2, pcm.length);
        assertNotEquals(0, ByteBuffer.wrap(pcm).getLong(1000));
    }

    @Test
    public void audioFrameIdsOutsideTheStreamsAreAcknowledgedOnly() {
        // An Opus packet before any Opus start and a frame with id 20 are acknowledged; an AAC
        // frame with no AAC decoder is not, and no player is made.
        audio(19, opusPacket(), 600);
        audio(20, new byte[4], 601);
        audio(15, new byte[4], 602);
        assertTrue(sdk.calls.contains("AudioFrameComplete 7 600"));
        assertTrue(sdk.calls.contains("AudioFrameComplete 7 601"));
        assertFalse(sdk.calls.contains("AudioFrameComplete 7 602"));
        assertNull(session.audioPlayer);
    }

    @Test
    public void initAndDeinitResetTheSessionsBuffers() throws Exception {
        audio(18, new byte[0], 700);
        audio(19, opusPacket(), 701);
        AudioPlaybackThread player = session.audioPlayer;
        // Audio deinit destroys the Opus decoder and stops the player, whose thread ends within 2
        // s.
        sdk.CBDeinitAudio(7, 0, 16);
        assertEquals(0, session.opusDecoder);
        assertNull(session.audioPlayer);
        player.join(2000);
        assertFalse(player.isAlive());

        audio(16, AAC_CONFIG, 702);
        AudioDecoderThread decoder = session.audioThread;
        session.buffer = ByteBuffer.allocate(4);
        // Audio init stops a running AAC decoder and drops the session's buffer.
        sdk.CBInitAudio(7, 1, 9, 2, 16, 2);
        assertNull(session.audioThread);
        decoder.join(2000);
        assertFalse(decoder.isAlive());
        assertNull(session.buffer);

        session.currentPlaybackTime = 5;
        session.buffer = ByteBuffer.allocate(4);
        // Video init and deinit both reset the playback time; deinit also ends a pause.
        sdk.CBInitVideo(7, 0, 0, 640, 360);
        assertEquals(0, session.currentPlaybackTime, 0);
        assertNull(session.buffer);
        session.currentPlaybackTime = 5;
        session.paused = true;
        sdk.CBDeinitVideo(7, 0, 0);
        assertEquals(0, session.currentPlaybackTime, 0);
        assertFalse(session.paused);
    }

    @Test
    public void theSendersVolumeSetsTheMusicStreamForTheSessionWithAudio() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Before any audio, the level reads back as 1.0.
        assertEquals(1.0f, sdk.CBGetVolumeLevel(7), 0);
        audio(18, new byte[0], 800);
        audio(19, opusPacket(), 801);
        // With audio playing, the sender's level sets the music stream, 31 giving 15 and 16 giving
        // 7, and the level read back is twice the stream's: 30 and 14.
        sdk.CBVolumeLevel(7, 31);
        assertEquals(15, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(30f, sdk.CBGetVolumeLevel(7), 0);
        sdk.CBVolumeLevel(7, 16);
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(14f, sdk.CBGetVolumeLevel(7), 0);

        // With the session's audio off, a new level leaves the stream at 7 and reads back as 1.0.
        activity.onAudioToggle(1);
        sdk.CBVolumeLevel(7, 31);
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1.0f, sdk.CBGetVolumeLevel(7), 0);
    }

    @Test
    public void notificationsShowLoadingPlayPauseAndTheCantPlayNotice() {
        // Notice codes as used here: 1 starts playing and shows the preview at elevation 120, 3
        // pauses with the preview hidden and the pause icon, 2 resumes with the play icon, 4 stops
        // and hides the button, and 13 opens the can't-play dialog.
        sdk.CBNotify(7, 1);
        assertTrue(session.playing);
        assertEquals(View.VISIBLE, session.preview.getVisibility());
        assertEquals(120f, session.preview.getZ(), 0);
        sdk.CBNotify(7, 3);
        assertTrue(session.paused);
        assertEquals(View.INVISIBLE, session.preview.getVisibility());
        assertTrue(shows(session.playButton, android.R.drawable.ic_media_pause));
        sdk.CBNotify(7, 2);
        assertFalse(session.paused);
        assertEquals(View.VISIBLE, session.playButton.getVisibility());
        assertTrue(shows(session.playButton, android.R.drawable.ic_media_play));
        sdk.CBNotify(7, 4);
        assertFalse(session.playing);
        assertEquals(View.INVISIBLE, session.playButton.getVisibility());

        sdk.CBNotify(7, 13);
        idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Notification: Can't Play This Video.", ((TextView) notice.findViewById(R.id.dialog_password)).getText().toString());
        notice.findViewById(R.id.dialog_ok_btn).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void aPauseHoldsThePlaybackClockAndAResumeMovesItOnByThePause() {
        // The clock starts at 1000 ms and the pause is made to have begun 3 s earlier; while
        // paused, onFramePlayed leaves the time at 2 s.
        session.playbackClock.set(1000);
        sdk.CBNotify(7, 3);
        session.pauseStartTime -= 3000;
        session.currentPlaybackTime = 2;
        session.onFramePlayed(false, 0);
        assertEquals(2, sdk.CBGetCurrentPlaybackTime(7), 0);

        long before = System.currentTimeMillis();
        sdk.CBNotify(7, 2);
        long after = System.currentTimeMillis();
        // Resuming moves the clock forward by the pause, to 1000 + (now − pauseStartTime); the
        // before and after readings bound the moment the call read the time.
        long shift = 1000 - session.pauseStartTime;
        assertTrue(session.playbackClock.get() >= before + shift && session.playbackClock.get() <= after + shift);
        session.onFramePlayed(false, 0);
        // Once resumed, a played frame recomputes the time from the moved clock.
        assertNotEquals(2, sdk.CBGetCurrentPlaybackTime(7), 0);
    }

    @Test
    public void theTrialLimitShowsItsNoticeAndItsOkExits() {
        sdk.CBTrialLimitReached();
        idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Demo Limit Reached!!\nApplication Is Exiting!", ((TextView) notice.findViewById(R.id.dialog_password)).getText().toString());
        // The OK button of the trial-limit notice closes it and finishes the activity.
        notice.findViewById(R.id.dialog_ok_btn).performClick();
        assertFalse(notice.isShowing());
        assertTrue(activity.isFinishing());
    }
}
