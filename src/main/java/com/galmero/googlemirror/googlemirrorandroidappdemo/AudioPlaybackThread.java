/*
 * Plays 16-bit PCM audio frames on an AudioTrack from a bounded queue, on its own thread. A
 * producer hands frames to queueFrame, and run() takes them in order, writes them to the track and
 * reports each one back through device.onFramePlayed. startAudioTrack has to succeed before
 * start(), because run() returns at once when no track exists. stopPlayback ends playback by
 * queueing a four-byte marker frame and joining the thread. The running and stopped flags are
 * shared between the caller threads and the playback thread.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/* AudioPlaybackThread class is used to play audio */

public final class AudioPlaybackThread extends Thread {

    private AudioTrack audioTrack = null;
    /**
     * Created with capacity 16 in the constructor, filled by queueFrame and stopPlayback, and
     * drained only by run().
     */
    private BlockingQueue<MediaPacket> frameQueue = null;
    private int sampleRate;
    private int bufferSize;
    private int channelMask;
    /**
     * Written by stopPlayback on a caller thread and read by the loop in run(), hence volatile.
     */
    private volatile boolean stopped = false;
    /**
     * Starts true, and is cleared when the track cannot be created or when run() finishes;
     * queueFrame uses it to choose between queueing a frame and reporting it directly.
     */
    private Boolean running = true;
    private ClientSession device;

    // AudioPlaybackThread constructor for initialisation of audioTrack-data
    public AudioPlaybackThread(ClientSession dev, int sampleRate, int channelCount, int bufferSize) {
        frameQueue = new ArrayBlockingQueue<>(16);
        device = dev;

        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
        // Maps a channel count to an output mask; each sum adds distinct channel bit flags, so 3
        // gives stereo plus front centre; 7 and any count outside 1–6 and 8 fall back to stereo.
        switch (channelCount) {
            case 1:
                channelMask = AudioFormat.CHANNEL_OUT_MONO; /* 1 channel */
                break;
            case 2:
                channelMask = AudioFormat.CHANNEL_OUT_STEREO; /* 2 channels */
                break;
            case 3:
                channelMask = AudioFormat.CHANNEL_OUT_STEREO + AudioFormat.CHANNEL_OUT_FRONT_CENTER;
                break;
            case 4:
                channelMask = AudioFormat.CHANNEL_OUT_QUAD; /* 4 channels */
                break;
            case 5:
                channelMask = AudioFormat.CHANNEL_OUT_QUAD + AudioFormat.CHANNEL_OUT_LOW_FREQUENCY;
                break;
            case 6:
                channelMask = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            case 8:
                channelMask = AudioFormat.CHANNEL_OUT_7POINT1;
                break;
            default:
                channelMask = AudioFormat.CHANNEL_OUT_STEREO; /* 2 channels */
                break;
        }
    }

    // stopPlayback queues the stop marker and waits for the thread to end
    public void stopPlayback() {
        // Uses the same lock as queueFrame and keeps it through join(), so producers wait until
        // the thread has ended.
        synchronized (this) {
            MediaPacket frame = new MediaPacket();
            // Set before the marker is queued; the loop checks it before each take, so it may end
            // without ever reading the marker.
            stopped = true;
            byte[] stopSignal = {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD};
            try {
                if (running == true) {
                    frame.data = stopSignal;
                    frame.sendTime = 0;
                    frame.timestamp = 0;

                    // When all 16 slots are used, the oldest frame is dropped so put() below does
                    // not block.
                    if (frameQueue.size() >= 16) {
                        frameQueue.take();
                    }
                    frameQueue.put(frame);
                    // Waits for run() to stop and release the track; an interrupt ends the wait
                    // silently.
                    join();
                }
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * queueFrame is synchronized access to put the audio.
     */
    public void queueFrame(MediaPacket frame) {
        synchronized (this) {
            try {
                // When playback is not running, the frame is reported as played without being
                // written, so the session's accounting still advances.
                if (running == true) {
                    // Blocks while the queue holds 16 frames.
                    frameQueue.put(frame);
                } else {
                    device.onFramePlayed(frame.isKeyFrame, frame.sendTime);
                }
            } catch (Exception e) {
            }
        }
    }

    // Creates the AudioTrack and starts playback; returns -1 on failure
    public int startAudioTrack() {
        try {
            // Streaming mode on the music stream, with the caller's buffer size in bytes; any
            // exception releases a partly built track and clears running.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
            return 0;
        } catch (Exception e) {
            try {
                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
            } catch (Exception ex) {
            }
            audioTrack = null;
            running = false;

            return -1;
        }
    }

    // Plays queued frames until the stop marker arrives
    @Override
    public void run() {
        // Covers run() being started without a successful startAudioTrack.
        if (audioTrack == null) {
            running = false;
            return;
        }

        running = true;
        while (!stopped) {
            try {
                // Blocks until a frame or the stop marker arrives.
                MediaPacket frame = frameQueue.take();
                byte[] arr = frame.data;
                if ((frame.data.length == 4) && (arr[0] == (byte) 0xAA && arr[1] == (byte) 0xBB && arr[2] == (byte) 0xCC && arr[3] == (byte) 0xDD)) {
                    break;
                }

                // Zeroing the frame's own array in place makes the track play silence for it, so
                // playback timing continues while audio is off.
                if (!device.audioOn) {
                    Arrays.fill(arr, (byte) 0);
                }
                if (audioTrack != null) {
                    audioTrack.write(arr, 0, arr.length);
                }
                device.onFramePlayed(frame.isKeyFrame, frame.sendTime);
            } catch (Exception e) {
                // A failure on one frame is logged and the loop moves on to the next frame.
                Log.v("imirror", "Decoder input buffer Exception");
            }
        }

        // Cleared before the track is released, so later queueFrame calls report frames directly
        // instead of queueing them.
        running = false;
        try {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        } catch (Exception e) {
        }
        return;
    }
}
