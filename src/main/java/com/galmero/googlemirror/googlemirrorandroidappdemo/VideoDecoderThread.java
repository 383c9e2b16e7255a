/*
 * Decodes one session's H.264 or VP8 stream with MediaCodec onto a TextureView's surface, on its
 * own thread. Producers call enqueueFrame to fill a bounded queue. run moves frames into codec
 * input buffers and releases output buffers, letting the session decide whether each one is
 * rendered. Frames leaving the queue are acknowledged to the session's sdk through
 * VideoFrameComplete, except the stop marker and, in stopDecoding, frames with timestamp 0.
 * stopDecoding queues that marker and joins the thread.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class VideoDecoderThread extends Thread
{
	int frameCount = 0;

	private MediaCodec decoder = null;
	private Surface outputSurface = null;
	private MediaFormat decoderFormat = null;
	private MainActivity activity = null;
	/**
	 * Capacity 16, set in the constructor; put blocks a producer while the queue is full.
	 */
	private BlockingQueue<FrameData> frameQueue = null;

	/**
	 * Set before the marker is queued, so the loop may end on this flag without taking the marker.
	 * The drain in stopDecoding then removes the marker, and its timestamp 0 keeps it
	 * unacknowledged.
	 */
	private volatile boolean stopRequested = false;

	private ClientSession frameListener;
	private boolean started = false;
	/**
	 * Cleared only at the end of run, after the codec and surface are released. stopDecoding
	 * queues the marker and joins only while it is true.
	 */
	private volatile boolean running = true;

	private int x = 0;
	private int y = 0;
	private int w = 0;
	private int h = 0;

	private boolean waitingForConfig = false;

	private int width;
	private int height;

	private double lastTimestamp = 0;

	private byte[] csdData = null;

	/**
	 * Starts as renderToScreen, then takes each input frame's isKeyFrame and is passed to
	 * onFrameDecoded. It therefore reflects the latest input, not necessarily the buffer being
	 * output.
	 */
	private boolean renderFlag = false;
	/**
	 * Maps an input's presentation time in microseconds, as a string, to that frame's volumeRight,
	 * so the output stage can pass it on for the matching buffer.
	 */
	private NavigableMap<String, String> pendingTimestamps = new TreeMap<>();

	private int codecType;

	/**
	 * The view's SurfaceTexture must already exist, because the Surface wrapping it is made here
	 * and released at the end of run.
	 */
	public VideoDecoderThread(MainActivity activity, TextureView view, ClientSession frameListener, byte[] csd, int width, int height, boolean renderToScreen, int codecType)
	{
		outputSurface = new Surface(view.getSurfaceTexture());

		this.width = width;
		this.height = height;

		frameQueue = new ArrayBlockingQueue<>(16);

		this.activity = activity;
		started = false;

		this.frameListener = frameListener;
		csdData = csd;

		renderFlag = renderToScreen;
		this.codecType = codecType;
	}

	public final void stopDecoding()
	{
		synchronized(this)
		{
			stopRequested = true;

			FrameData frame = new FrameData();
			if(running)
			{
				try
				{
					// marker frame that tells the decoding loop to stop
					frame.buffer = ByteBuffer.wrap(new byte[]{(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd});
					frame.volumeLeft = 0;
					frame.timestamp = 0;
					// With 16 frames queued, one is removed so that the marker's put need not wait
					// on the decoder; it is acknowledged unless its timestamp is 0.
					if(frameQueue.size() >= 16)
					{
						FrameData oldFrame = frameQueue.take();
						if(oldFrame.timestamp != 0)
						{
							frameListener.sdk.VideoFrameComplete(frameListener.clientId, oldFrame.timestamp);
						}
					}
					frameQueue.put(frame);
					join();
				}
				catch(InterruptedException ie)
				{

				}
			}

			// Anything still queued is acknowledged and discarded, not decoded.
			for(FrameData left = frameQueue.poll(); left != null; left = frameQueue.poll())
			{
				if(left.timestamp != 0)
				{
					frameListener.sdk.VideoFrameComplete(frameListener.clientId, left.timestamp);
				}
			}
		}
	}

	public final void enqueueFrame(FrameData frame)
	{
		synchronized(this)
		{
			try
			{
				// If put throws, for example on interrupt, the frame is dropped without an
				// acknowledgement.
				frameQueue.put(frame);
			}
			catch(Exception e)
			{

			}
		}
	}

	public final void run()
	{
		// codec types 0 and 1 are H.264, anything else is VP8
		if(codecType == 0 || codecType == 1)
		{
			decoderFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

			try
			{
				if(csdData != null)
				{
					ByteBuffer csd0buffer= null;
					ByteBuffer csd1buffer = null;

					// split the codec config at the last 00 00 00 01 start code
					for(int count = csdData.length - 1;count > 3;count--)
					{
						if(csdData[count] == 0x01 && csdData[count - 1] == 0 && csdData[count - 2] == 0 && csdData[count - 3] == 0)
						{
							// For 20 config bytes whose last start code sits at bytes 10 to 13,
							// count is 13: csd-0 gets bytes 0 to 9, and csd-1 gets bytes 10 to 19,
							// start code included.
							csd0buffer = ByteBuffer.allocate(count - 3);
							csd1buffer = ByteBuffer.allocate(csdData.length - count + 3);

							csd0buffer.put(csdData, 0, count - 3).position(0);
							csd1buffer.put(csdData, count - 3, csdData.length - (count - 3)).position(0);

							break;
						}
					}

					// If no start code is found past offset 0, the format carries no csd buffers.
					if(csd0buffer != null && csd1buffer != null)
					{
						decoderFormat.setByteBuffer("csd-0", csd0buffer);
						decoderFormat.setByteBuffer("csd-1", csd1buffer);
					}
				}
			}
			catch(Exception e)
			{

			}
		}
		else
		{
			decoderFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_VP8, width, height);
		}

		decoderFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
		MediaCodec.BufferInfo info = null;
		ByteBuffer[] inputBuffers = null;

		try
		{
			outputSurface.isValid();

			if(codecType == 0 || codecType == 1)
			{
				decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			}
			else
			{
				decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_VP8);
			}

			decoder.configure(decoderFormat, outputSurface, null, 0);
			decoder.start();

			info = new MediaCodec.BufferInfo();

			//noinspection deprecation
			inputBuffers = decoder.getInputBuffers();

			//noinspection deprecation
			decoder.getOutputBuffers();
		}
		catch(Exception e)
		{
			// After a failed setup, decoder stays null and the loop below drains and acknowledges
			// the queue until the marker, so producers are not left blocked.
			Log.v("imirror","Decoder Creation Failed");

			if(decoder != null)
			{
				try
				{
					decoder.stop();
				}
				catch(Exception e1){}

				try
				{
					decoder.release();
				}
				catch(Exception e1){}
				decoder = null;
			}
		}

		running = true;

		while(!stopRequested)
		{
			if(decoder != null)
			{
				try
				{
					// Waits up to 100 ms for a free input buffer; on timeout no frame is taken and
					// the pass goes on to the output side.
					int inIndex = decoder.dequeueInputBuffer(100000);
					if(inIndex >= 0)
					{
						ByteBuffer buffer = inputBuffers[inIndex];
						FrameData frame = null;

						try
						{
							// take blocks until a frame arrives, so while the queue is empty no
							// output is drained either.
							frame = frameQueue.take();
							if(frame.buffer.hasArray())
							{
								byte[] array = frame.buffer.array();
								if(array.length == 4 && array[0] == (byte) 0xaa && array[1] == (byte) 0xbb && array[2] == (byte) 0xcc && array[3] == (byte) 0xdd)
								{
									decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
									break;
								}
							}

							renderFlag = frame.isKeyFrame;
								
							buffer.clear();
							// Flip, limit and rewind leave exactly the first size bytes to copy:
							// with size 500, bytes 0 to 499 go to the codec.
							frame.buffer.flip();
							frame.buffer.limit(frame.size);
							frame.buffer.rewind();
							buffer.put(frame.buffer);

							// volumeLeft is treated as seconds: 1.5 becomes 1500000 µs, which is
							// both the presentation time and the pendingTimestamps key.
							long timestamp = (long) (frame.volumeLeft * 1000000);

							// Above 64 entries the map is emptied at once, so outputs of frames
							// already inside the codec then find no match.
							if(pendingTimestamps.size() > 64)
							{
								pendingTimestamps.clear();
							}

							pendingTimestamps.put(String.valueOf(timestamp), String.valueOf(frame.volumeRight));

							decoder.queueInputBuffer(inIndex, 0, frame.size, timestamp, 0);
							frame.buffer.clear();
							// The frame is acknowledged once it is queued to the codec, before its
							// decoded output appears.
							frameListener.sdk.VideoFrameComplete(frameListener.clientId, frame.timestamp);
						}
						catch(Exception e1)
						{
							if(frame != null)
							{
								frameListener.sdk.VideoFrameComplete(frameListener.clientId, frame.timestamp);
							}
							// Hands the dequeued input buffer back empty, so the codec does not run
							// out of them.
							try
							{
								decoder.queueInputBuffer(inIndex, 0, 0, 0, 0);
							}
							catch(Exception e2){}
							try
							{
								Thread.sleep(33);
							}
							catch(InterruptedException ie)
							{
								ie.printStackTrace();
							}

							Log.v("imirror","Decoder input buffer Exception");
						}
					}

					int outIndex = decoder.dequeueOutputBuffer(info, 100000);
					if(outIndex >= 0)
					{
						double timestamp = -1;
						// With no match, for example after the map was cleared, -1 is passed to
						// the session.
						String stamp = pendingTimestamps.remove(String.valueOf(info.presentationTimeUs));
						if(stamp != null)
						{
							timestamp = Double.valueOf(stamp);
						}
						// A true result releases the buffer without rendering it; false renders it
						// to the surface.
						if(frameListener.onFrameDecoded(renderFlag, info.presentationTimeUs, timestamp))
						{
							decoder.releaseOutputBuffer(outIndex, false);
						}
						else
						{
							decoder.releaseOutputBuffer(outIndex,true);
						}
					}

					//noinspection deprecation
					if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
					{
						//noinspection deprecation
						decoder.getOutputBuffers();
					}
					// The new decoded size is stored on the session before the activity lays out
					// its clients again and the UI thread resets the overlay.
					if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
					{
						MediaFormat format = decoder.getOutputFormat();
						int newWidth = format.getInteger(MediaFormat.KEY_WIDTH);
						int newHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

						frameListener.width = newWidth;
						frameListener.height = newHeight;

						activity.relayoutClients();

						activity.runOnUiThread(new ResetOverlayTask(this, frameListener));
					}
					if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
					{
						Log.d("imirror", "OutputBuffer " + "BUFFER_FLAG_END_OF_STREAM");
						try
						{
							Thread.sleep(33);
						}
						catch(InterruptedException ie)
						{
							ie.printStackTrace();
						}
					}
				}
				catch(Exception e1)
				{
					try
					{
						// After a codec error, one queued frame is consumed here: the stop marker
						// ends the loop, and any other frame is acknowledged without decoding.
						FrameData frame = frameQueue.take();
						if(frame.buffer.hasArray())
						{
							byte[] array = frame.buffer.array();
							if(array.length == 4 && array[0] == (byte) 0xaa && array[1] == (byte) 0xbb && array[2] == (byte) 0xcc && array[3] == (byte) 0xdd)
							{
								break;
							}
						}
						frameListener.sdk.VideoFrameComplete(frameListener.clientId, frame.timestamp);
					}
					catch(Exception e2)
					{
						Log.v("imirror","Decoder input buffer Exception");
					}
				}
			}
			else
			{
				try
				{
					FrameData frame = frameQueue.take();
					if(frame.buffer.hasArray())
					{
						byte[] array = frame.buffer.array();
						if(array.length == 4 && array[0] == (byte) 0xaa && array[1] == (byte) 0xbb && array[2] == (byte) 0xcc && array[3] == (byte) 0xdd)
						{
							break;
						}
					}
					frameListener.sdk.VideoFrameComplete(frameListener.clientId, frame.timestamp);
				}
				catch(Exception e2)
				{
					Log.v("imirror","Decoder input buffer Exception");
				}
			}
		}

		if(decoder != null)
		{
			try
			{
				decoder.stop();
			}
			catch(Exception e)
			{

			}

			try
			{
				decoder.release();
			}
			catch(Exception e)
			{

			}
			decoder = null;
		}
		outputSurface.release();
		// After this, a later stopDecoding queues no marker and only drains the queue.
		running = false;
	}
}
