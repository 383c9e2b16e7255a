/*
 * Bridges a native mirroring library to the app. It loads the JNI library, exposes native
 * controls, and receives native callbacks for client joins and drops, media frames, volume and
 * playback notices. Most callbacks find the matching ClientSession in MainActivity.clients by
 * client id. They then update that session, post a task to the UI thread, or hand frames to
 * decoder threads. Frames are acknowledged back through VideoFrameComplete or AudioFrameComplete,
 * either immediately here or after queueing.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.util.Log;

public class GalmeroGoogleMirrorSdk {

    /**
     * Activity given to the constructor; callbacks forward joins and drops to it and post UI tasks
     * through it.
     */
    private MainActivity mainAcitivity = null;

    static {
        // Runs once when the class is initialized; if the library cannot be loaded,
        // System.loadLibrary throws UnsatisfiedLinkError and none of the native methods below can
        // be used.
        System.loadLibrary("GalmeroGoogleMirrorJniDemoLib");
    }
    
    // Native methods implemented in the JNI library
    public native int  Init(String serverName);
    public native int  Close();
    public native int  ResumeBroadcast();
    public native int  StopBroadcast();   
    public native int  ChangeServerName(String serverName);  
    public native int  RemoveClient(long clientID);   
    public native int  VideoFrameComplete(long clientId, long timestamp);
    public native int  AudioFrameComplete(long clientId, long timestamp);
    /**
     * The returned handle is treated as absent when it is 0 in CBReceiveAudio, which destroys it
     * with OpusDecoderDestroy before creating a replacement.
     */
    public native long OpusDecoderCreate(int samplingRate, int channels);
    public native byte[] OpusDecode(long decoder, java.nio.ByteBuffer data, int dataSize);
    public native int  OpusDecoderDestroy(long decoder);

    public GalmeroGoogleMirrorSdk(MainActivity aMainActivity)
	{
    	mainAcitivity = aMainActivity;
	}  

    /**
     * called when client joins
     */
	public void CBClientJoin(long clientId, String sessionID,
			String clientName) {
		Log.i("AirMirror", "Client " + clientName + " Joined With ID "
				+ sessionID);
		mainAcitivity.addClient(clientId, sessionID, clientName);
	}

	/**
     * called when client drop
     */
    public void CBClientDrop(long clientId)
    {
    	mainAcitivity.removeClient(clientId);
    }    

    /**
     * called when password is requested
     */
    public void CBPasswordRequested(long clientId, String clientName)
    {
    	// Returns without responding, so no password is supplied for the client here.
    	return;
    }
    
    /**
     * called When trial limit exceeded
     */
    public void CBTrialLimitReached()
    {
    	// Posted with runOnUiThread so the dialog task runs on the UI thread whichever thread
    	// delivered the callback.
    	mainAcitivity.runOnUiThread(new PasswordDialogTask(mainAcitivity));    	
    }
    
    /**
     * called when connection initialized with the client with video parameter description 
     */	

    public void CBInitVideo(long clientId, int videoCodec, int audioCodec, int width, int height)
    {
    	// Only the client id is used; the codec and size arguments are ignored.
    	MainActivity.resetClientBuffers(clientId);
    }		        
    
    /**
     * called when connection initialized with the client with audio parameter description 
     */

    public void CBInitAudio(long clientId, int audioCodec, int sampleRate, int channelCount, int AudioSampleBits, int AudioSampleSize)
    {
        // Forwards the audio codec and sample rate; the channel count and sample bit arguments are
        // not used.
        MainActivity.handleClientEvent(clientId, audioCodec, sampleRate); 	    	
    }    
    
    /**
     * called when connection closing with the client
     */
    public void CBDeinitVideo(long clientId, int videoCodec, int audioCodec)
    {
    	MainActivity.pauseClientBuffers(clientId);
    }

    /**
     * called when connection deinit with the client with parameter description
     */

    public void CBDeinitAudio(long clientId, int audioCodec, int audioSampleRate)
    {
    	MainActivity.handleClientStatus(clientId, audioSampleRate);
    }    
    
    /**
     * called When video data received from the client with needed parameters and data information
     */
    public void CBReceiveVideo(long clientId, int keyFrame, int frameID, int frameCount, int width, int height, java.nio.ByteBuffer data, 
    		int dataSize, double volumeLeftChannel, double volumeRightChannel, double sampleRate, long time)
    {
        MainActivity activity = mainAcitivity;
		// Only the first session whose nonzero id matches is handled; the return at the end of the
		// match stops the loop.
		for (int i = 0; i < MainActivity.clients.size(); i++) {
			ClientSession channel = MainActivity.clients.get(i);
			if (channel.clientId != 0 && channel.clientId == clientId)
			{

            boolean keyFrameBool = (keyFrame == 1);
            try {
            	channel.keyFrame = keyFrameBool;
            	channel.playbackTime = sampleRate;
            	channel.volumeLeft = volumeLeftChannel;
            	// Frame ids 0 to 3 go to the video decoder thread, and ids 1 and 3 first replace
            	// that thread with a new one built from a copy of this packet and the given size
            	// and key-frame flag. Ids 6 and 7 become bitmaps. Any other id, such as 4, 5 or
            	// above 7, is neither handled nor acknowledged.
            	if ((frameID == 0) || (frameID == 1) || (frameID == 2) || (frameID == 3)) {
            		if ((frameID == 1) || (frameID == 3)) {
                		if (channel.videoThread != null) {
                			channel.videoThread.stopDecoding();
                			channel.videoThread = null;
                		}
            			byte[] packet = new byte[dataSize];
            			data.get(packet);
            			channel.videoThread = new VideoDecoderThread(activity, channel.videoView, channel, packet, width, height, (keyFrame == 1), frameID);
            			channel.videoThread.start();
            		}

            		// With a decoder thread the frame is queued with its timing and volume;
            		// without one (ids 0 or 2 before any 1 or 3) it is acknowledged at once
            		// through VideoFrameComplete.
            		if (channel.videoThread != null) {
            			channel.videoThread.frameCount = frameCount;
                		FrameData item = new FrameData();
                		// The item holds the same ByteBuffer passed in, not a copy.
                		item.buffer = data;
                		item.timestamp = time;
                		item.playbackTime = sampleRate;
                		item.isMuted = (frameID == 1);
                		item.volumeLeft = volumeLeftChannel;
                		item.volumeRight = volumeRightChannel;
                		item.size = dataSize;
                		item.isKeyFrame = (keyFrame == 1);
                		channel.videoThread.enqueueFrame(item);
            		}
            		else {
            			channel.sdk.VideoFrameComplete(clientId, time);
            		}
            	}
            	else
            	{
            		// Frames 6 and 7 are decoded as still images, which the preview draws as its
            		// type 2 (a photo, fitted) and type 3 (cover art). BitmapFactory returns null when
            		// the bytes are not a decodable image.
            		if (frameID == 6 || frameID == 7)
            		{
              			byte[] packet = new byte[dataSize];
            			data.get(packet);
            			if (frameID == 6)
            			{
	                    	   final Bitmap  bitmap = BitmapFactory.decodeByteArray(packet, 0, packet.length);
	                    	   activity.runOnUiThread(new ApplyFrameTask(activity, 2, channel, bitmap));	
	                    	   channel.sdk.VideoFrameComplete(clientId, time);
            			}
            			
            			if (frameID == 7)
            			{
	                    	   final Bitmap   bitmap = BitmapFactory.decodeByteArray(packet, 0, packet.length);
	                    	   activity.runOnUiThread(new ApplyFrameTask(activity, 3, channel, bitmap));
	                    	   channel.sdk.VideoFrameComplete(clientId, time);
            			}           			
            		}
            	}
            }
            catch (Exception e) {
                // Any exception from the steps above is only logged, and the callback then
                // returns.
                Log.v("imirror","Video data Queue put error");
            }
            return;
			}
		}
    }    

    /**
     * called When audio data received from the client with needed parameters and data information
     */
	public void CBReceiveAudio(long clientId, int keyFrame, int frameID,
			java.nio.ByteBuffer data, int dataSize, double volumeChannel,
			double sampleRate, long time, String title, String artist,
			String album) {
		MainActivity activity = mainAcitivity;

		// As with video, only the first session with a matching nonzero id is handled; every
		// branch ends in break.
		for (int i = 0; i < MainActivity.clients.size(); i++) {
			ClientSession channel = MainActivity.clients.get(i);
			if (channel.clientId != 0 && channel.clientId == clientId) {
				// Ids 15 to 17 use AudioDecoderThread. Ids 16 and 17 stop the previous thread and
				// wait for it with stopAndJoin, reset the session's audio buffers, and build a new
				// thread from a copy of this packet. The new thread starts only when
				// configureDecoder returns 0.
				if ((frameID == 15) || (frameID == 16) || (frameID == 17)) {
					if ((frameID == 16) || (frameID == 17)) {
						AudioDecoderThread prevAudio = channel.audioThread;
						if (prevAudio != null) {
							prevAudio.stopAndJoin();
							channel.audioThread = null;
						}
						channel.resetAudioBuffers();
						boolean keyFrameBool = (keyFrame == 1);
						byte[] packet = new byte[dataSize];
						data.get(packet);
						channel.audioThread = new AudioDecoderThread(
								packet, channel, keyFrameBool, frameID);
						int status = channel.audioThread.configureDecoder();
						if (status == 0) {
							channel.audioThread.start();
						}
						// The setup packet is acknowledged whether or not the decoder configured
						// successfully.
						activity.sdk.AudioFrameComplete(clientId, time);
					} else {
						// With no decoder thread, an id 15 frame is dropped without
						// acknowledgement.
						AudioDecoderThread decoder = channel.audioThread;
						if (decoder != null) {
							boolean keyFrameBool = (keyFrame == 1);
							FrameData item = new FrameData();
							item.buffer = data;
							item.timestamp = time;
							item.playbackTime = sampleRate;
							item.isMuted = (frameID == 1);
							item.volumeLeft = volumeChannel;
							item.size = dataSize;
							item.isKeyFrame = keyFrameBool;
							// The readiness check and the put run under the decoder's monitor.
							// Frames that arrive before the decoder is ready are cleared and
							// acknowledged at once instead of being queued, and any exception from
							// put is swallowed.
							synchronized (decoder) {
								try {
									if (decoder.decoderReady) {
										decoder.inputQueue.put(item);
									} else {
										item.buffer.clear();
										decoder.channel.sdk
												.AudioFrameComplete(
														decoder.channel.clientId,
														item.timestamp);
									}
								} catch (Exception e) {
								}
							}
						}
					}
					break;
				}

				// Ids 18 and 19 use the native Opus decoder. Id 18 replaces any existing decoder
				// with a new 48000 Hz two-channel one, acknowledges the frame, and resets the
				// audio buffers of the first session with this id.
				if ((frameID == 18) || (frameID == 19)) {
					if (frameID == 18) {
						if (channel.opusDecoder != 0) {
							activity.sdk
									.OpusDecoderDestroy(channel.opusDecoder);
							channel.opusDecoder = 0;
						}
						channel.opusDecoder = activity.sdk
								.OpusDecoderCreate(48000, 2);
						activity.sdk.AudioFrameComplete(clientId, time);
						for (int j = 0; j < MainActivity.clients.size(); j++) {
							ClientSession session = MainActivity.clients
									.get(j);
							if (session.clientId != 0
									&& session.clientId == clientId) {
								session.resetAudioBuffers();
								break;
							}
						}
					} else {
						// Id 19 decodes the frame to PCM and queues it to every session with this
						// id, since this inner loop has no break, after clearing the preview's
						// three text lines. If no decoder exists, the frame is only acknowledged.
						byte[] pcm = null;
						if (channel.opusDecoder != 0) {
							pcm = activity.sdk.OpusDecode(
									channel.opusDecoder, data, dataSize);
							boolean keyFrameBool = (keyFrame == 1);
							for (int j = 0; j < MainActivity.clients.size(); j++) {
								ClientSession session = MainActivity.clients
										.get(j);
								if (session.clientId != 0
										&& session.clientId == clientId) {
									PreviewView preview = session.preview;
									synchronized (preview) {
										preview.line1 = "";
										preview.line2 = "";
										preview.line3 = "";
									}
									// Rate and channel count are fixed at 48000 Hz and 2, matching
									// the decoder created for id 18.
									session.queueAudio(keyFrameBool, 48000,
											2, pcm, pcm.length, 0);
								}
							}
						}
						activity.sdk.AudioFrameComplete(clientId, time);
					}
					break;
				}
				// Any other frame id is acknowledged without processing.
				activity.sdk.AudioFrameComplete(clientId, time);
				break;
			}
		}
	}

    /**
     * volume level set call back
     */
    public void CBVolumeLevel(long clientId, float volumeLevel)
    {
        MainActivity activity = mainAcitivity;
		for (int i = 0; i < MainActivity.clients.size(); i++) {
			ClientSession channel = MainActivity.clients.get(i);
			// Unlike the other lookups, this one has no nonzero-id check. It acts on the first
			// session that has an audio player, this id and audio turned on, and does nothing if
			// none matches.
			if ((channel.audioPlayer != null) && (channel.clientId == clientId) && channel.audioOn) {
				AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
				// Scales the level by max/31 onto the music stream's range and truncates: with a
				// maximum of 15, level 31 gives 15 and level 15.5 gives 7 (7.5 truncated).
				int volumeIndex = (int)(volumeLevel * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 31.0f);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex, 0);
				break;
			}
		}
    }  

    /**
     * volume level get call back
     */
    public float CBGetVolumeLevel(long clientId)
    {
        MainActivity activity = mainAcitivity;
		for (int i = 0; i < MainActivity.clients.size(); i++) {
			ClientSession channel = MainActivity.clients.get(i);
			if (channel.audioPlayer != null && channel.clientId == clientId && channel.audioOn) {
				AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
				// Integer arithmetic scales the stream index to the range 0 to 30 and truncates:
				// volume 3 of a maximum of 7 gives 90/7 = 12.
				return (audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 30) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			}
		}
		// Returned when no session with an audio player and audio on matches.
		return 1.0f;
    }  	
    
    /**
     * notification call back
     */
    public void CBNotify(long clientId, int notifyStatus)
    {
        MainActivity activity = mainAcitivity;
        // Statuses 1 to 4 post a UI task for every session with this id, and 1 and 4 also set
        // playing to true and false. Other statuses skip this switch.
        switch (notifyStatus) {
        case 1:
			for (int i = 0; i < MainActivity.clients.size(); i++) {
				ClientSession channel = MainActivity.clients.get(i);
				if (channel.clientId != 0 && channel.clientId == clientId) {
					channel.playing = true;
					activity.runOnUiThread(new ShowLoadingIndicatorTask(
							activity, channel));
				}
			}
			break;

        case 2:
 			for (int i = 0; i < MainActivity.clients.size(); i++) {
				ClientSession channel = MainActivity.clients.get(i);
				if (channel.clientId != 0 && channel.clientId == clientId) {
					activity.runOnUiThread(new ShowPlayButtonTask(activity,
							channel));
				}
			}
			break;

        case 3:
			for (int i = 0; i < MainActivity.clients.size(); i++) {
				ClientSession channel = MainActivity.clients.get(i);
				if (channel.clientId != 0 && channel.clientId == clientId) {
					activity.runOnUiThread(new ShowPauseButtonTask(activity,
							channel));
				}
			}
			break;

        case 4:
			for (int i = 0; i < MainActivity.clients.size(); i++) {
				ClientSession channel = MainActivity.clients.get(i);
				if (channel.clientId != 0 && channel.clientId == clientId) {
					channel.playing = false;
					activity.runOnUiThread(new HidePauseButtonTask(activity,
							channel));
				}
			}
			break;
        }

		// A second pass does the pause bookkeeping: 3 marks the session paused and records when, 2
		// undoes a pause, and 13 posts the video error dialog.
		for (int i = 0; i < MainActivity.clients.size(); i++) {
			ClientSession channel = MainActivity.clients.get(i);
			if (channel.clientId != 0 && channel.clientId == clientId) {
				if (notifyStatus == 2) {
					if (channel.paused) {
						long last = channel.playbackClock.get();

						// Shifts the clock forward by the paused duration: a clock of 1000, paused
						// at 5000 and resumed at 8000, gives 8000 + 1000 - 5000 = 4000. The
						// compareAndSet loop rereads and retries if another thread changed the
						// clock in between.
						while (!channel.playbackClock.compareAndSet(last, System
								.currentTimeMillis()
								+ last - channel.pauseStartTime))
							last = channel.playbackClock.get();
						channel.paused = false;
					}
				} else if (notifyStatus == 3) {
					channel.paused = true;
					channel.pauseStartTime = System.currentTimeMillis();
				} else if (notifyStatus == 13) {
					channel.mainActivity.runOnUiThread(new VideoErrorNotifier(
							channel));
				}
			}
		}
	}

    /*
     * Audio Playback Clock
     */
    public double CBGetCurrentPlaybackTime(long clientId)
    {
		return MainActivity.getCurrentPlaybackTime(clientId);
    }    
}
