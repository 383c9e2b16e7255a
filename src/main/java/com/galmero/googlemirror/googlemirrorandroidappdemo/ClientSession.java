package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.TextureView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One entry of MainActivity.clients: a sender's session with the view slot it was given, its
 * decoder and player threads and its clocks. The local entry has no sessionId and a clientId of 0.
 */
public final class ClientSession {
	MainActivity mainActivity;
	public long clientId;
	public String sessionId;
	public String deviceName;
	GalmeroGoogleMirrorSdk sdk;

	// The views of the slot the session was given; null when all four slots were taken.
	TextureView videoView;
	TextView labelView;
	PreviewView preview;
	BorderView borderView;
	ImageView playButton;

	boolean audioOn;
	AudioDecoderThread audioThread;
	VideoDecoderThread videoThread;
	/** Native Opus decoder handle, 0 when there is none. */
	long opusDecoder;
	/** Plays the session's decoded audio; made by the first PCM after a reset. */
	AudioPlaybackThread audioPlayer;
	int width;
	int height;
	boolean keyFrame;
	double playbackTime;
	double volumeLeft;

	Timer clockTimer;
	/** Seconds shown in the title. A duration of 0 means it is unknown. */
	double elapsed;
	double duration;
	/** Audio playback clock in seconds, which CBGetCurrentPlaybackTime returns. */
	double currentPlaybackTime;
	/** Start of audio playback in ms, moved forward by the time spent paused. */
	AtomicLong playbackClock = new AtomicLong(System.currentTimeMillis());
	long pauseStartTime;
	boolean paused;
	boolean playing;
	Chronometer bufferTimer;
	Chronometer idleTimer;
	ByteBuffer buffer;

	public ClientSession(MainActivity aMainActivity) {
		mainActivity = aMainActivity;
	}

	/**
	 * Decoded 16-bit PCM, from the AAC decoder thread or the Opus decoder, goes to the session's
	 * player.
	 */
	synchronized void queueAudio(boolean keyFrame, int sampleRate, int channelCount, byte[] pcm, int size, long time) {
		if (audioPlayer == null) {
			// The track buffers 200 ms.
			audioPlayer = new AudioPlaybackThread(this, sampleRate, channelCount, sampleRate * channelCount * 2 / 5);
			audioPlayer.startAudioTrack();
			audioPlayer.start();
		}
		MediaPacket packet = new MediaPacket();
		packet.data = Arrays.copyOf(pcm, size);
		packet.isKeyFrame = keyFrame;
		packet.timestamp = time;
		packet.sendTime = time;
		audioPlayer.queueFrame(packet);
	}

	/**
	 * The player reports each frame it played; the playback clock stands still while paused.
	 */
	void onFramePlayed(boolean keyFrame, long sendTime) {
		if (!paused) {
			currentPlaybackTime = (System.currentTimeMillis() - playbackClock.get()) / 1000.0;
		}
	}

	/**
	 * Returns true to drop the decoded frame, false to render it. A frame flagged to render (a
	 * mirrored screen) always shows; any other frame is dropped once the audio playback clock has
	 * passed its presentation time.
	 */
	boolean onFrameDecoded(boolean render, long presentationTimeUs, double timestamp) {
		return !render && presentationTimeUs / 1000000.0 < currentPlaybackTime;
	}

	/**
	 * The audio decoder stopped, so its player goes too.
	 */
	void onStopped() {
		resetAudioBuffers();
	}

	/**
	 * Stops the player, so that the next PCM starts one at its own rate, and restarts the playback
	 * clock.
	 */
	synchronized void resetAudioBuffers() {
		if (audioPlayer != null) {
			audioPlayer.stopPlayback();
			audioPlayer = null;
		}
		currentPlaybackTime = 0;
		playbackClock.set(System.currentTimeMillis());
	}

	/**
	 * Stops the audio decoder and the player.
	 */
	void clearBuffers() {
		if (audioThread != null) {
			audioThread.stopAndJoin();
			audioThread = null;
		}
		resetAudioBuffers();
	}

	/**
	 * Ends the session's video decoder, audio pipeline and Opus decoder.
	 */
	void release() {
		if (videoThread != null) {
			videoThread.stopDecoding();
			videoThread = null;
		}
		clearBuffers();
		if (opusDecoder != 0) {
			sdk.OpusDecoderDestroy(opusDecoder);
			opusDecoder = 0;
		}
	}
}
