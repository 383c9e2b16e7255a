/*
 * Runs a MediaCodec audio decoder on its own thread. Producers put FrameData into a 16-slot
 * blocking queue; run() copies each frame into a codec input buffer, acknowledges it to the SDK
 * through AudioFrameComplete, and passes every decoded output buffer to ClientSession.queueAudio.
 * configureDecoder() chooses AAC or Opus from codecType and starts the codec. stopAndJoin() sets
 * the stopped flag and queues a 4-byte marker frame, then waits for the thread and acknowledges
 * whatever is still queued. The codec is stopped and released by run() itself when its loop ends.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Decodes queued audio frames on its own thread and hands decoded samples to its ClientSession.
 * configureDecoder() must succeed before start(), because run() uses the codec without a null
 * check.
 */
public final class AudioDecoderThread extends Thread {
    private MediaCodec codec = null;
    private MediaFormat format = null;
    /**
     * Holds at most 16 frames: put() blocks when it is full, and take() in run() blocks when it is
     * empty.
     */
    BlockingQueue<FrameData> inputQueue = null;
    /**
     * Volatile because stopAndJoin() sets it from another thread and run() checks it at the top of
     * each pass.
     */
    private volatile boolean stopped = false;
    private volatile boolean finished = false;
    /**
     * Starts true, so stopAndJoin() queues the marker and joins. configureDecoder() clears it on
     * failure and run() clears it on exit; after that stopAndJoin() only drains the queue.
     */
    Boolean decoderReady = true;
    /**
     * When true, the input wait is zero. run() overwrites it with each data frame's isKeyFrame,
     * and the same value goes to queueAudio.
     */
    private boolean nonBlocking = false;
    private int codecType = 13;
    private byte[] codecConfig;
    ClientSession channel;
    /**
     * Both stay 0 until the codec reports its output format, so audio queued before that carries a
     * zero rate and channel count.
     */
    private int sampleRate;
    private int channelCount;
    private static final byte[] OPUS_HEAD = "OpusHead".getBytes();
    /**
     * The delay and pre-roll go into the codec as 8-byte values in the device's native byte order.
     */
    private static final byte[] CODEC_DELAY = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(11971).array();
    private static final byte[] SEEK_PREROLL = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(80000000).array();

    public AudioDecoderThread(byte[] codecConfig,ClientSession c, boolean nonBlocking, int codecType) {
        this.inputQueue = new ArrayBlockingQueue<>(16);
        this.codecConfig = codecConfig;
        this.channel = c;
        this.nonBlocking = nonBlocking;
        this.codecType = codecType;
    }

    /**
     * Queues the end-of-stream marker and waits for run() to exit. The frames left in the queue
     * are acknowledged and cleared afterwards, even if the wait is interrupted.
     */
    public final void stopAndJoin() {
        synchronized (this) {
            FrameData endFrame = new FrameData();
            endFrame.timestamp = 0L;
            this.stopped = true;
            // end-of-stream marker that run() recognises
            byte[] marker = new byte[4];
            marker[0] = -86;
            marker[1] = -69;
            marker[2] = -52;
            marker[3] = -35;
            try {
                if (this.decoderReady) {
                    channel.onStopped();
                    endFrame.buffer = ByteBuffer.wrap(marker);
                    endFrame.volumeLeft = 0.0D;
                    FrameData droppedFrame;
                    // With 16 frames queued, put() would block, so the oldest frame is taken and
                    // acknowledged first to make room for the marker. Here and in the drain below,
                    // a zero timestamp skips the acknowledgement.
                    if (this.inputQueue.size() >= 16) {
                        droppedFrame = this.inputQueue.take();
                        if (droppedFrame.timestamp != 0L) {
                            channel.sdk.AudioFrameComplete(channel.clientId,droppedFrame.timestamp);
                        }
                    }
                    this.inputQueue.put(endFrame);
                    // join() returns once run() has left its loop and released the codec. If run()
                    // is waiting in take(), the marker wakes it.
                    this.join();
                }
            } catch (InterruptedException interrupted) {
            }
            // Frames still queued are acknowledged before they are discarded.
            for (FrameData left = this.inputQueue.poll(); left != null; left = this.inputQueue.poll()) {
                // The marker has timestamp 0, so if run() exited on the stopped flag before taking
                // it, the marker is dropped here without an acknowledgement.
                if (left.timestamp != 0L) {
                    channel.sdk.AudioFrameComplete(channel.clientId, left.timestamp);
                }
            }
        }
    }

    public final int configureDecoder() {
        // Codec types 15, 16 and 17 select AAC, with codecConfig as csd-0 and ADTS-framed input.
        // Every other value selects Opus, whose three csd buffers are the fixed header and the two
        // 8-byte values.
        if ((this.codecType == 15) || (this.codecType == 16) || (this.codecType == 17)) {
            this.format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
            ByteBuffer configBuffer = ByteBuffer.wrap(this.codecConfig);
            this.format.setByteBuffer("csd-0", configBuffer);
            this.format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        }
        else {
            this.format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, 48000, 2);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(OPUS_HEAD));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(CODEC_DELAY));
            format.setByteBuffer("csd-2", ByteBuffer.wrap(SEEK_PREROLL));
        }
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,0);
        try
        {
            // The same codecType test picks the decoder MIME type, so the decoder matches the
            // format built above.
            if ((codecType == 15) || (codecType == 16) || (codecType == 17)) {
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            } else {
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
            }
            codec.configure(format,null,null, 0);
            codec.start();
        }
        catch (Exception createException)
        {
            Log.v("imirror","Decoder Creation Failed");
            // On failure, any half-created codec is stopped and then released, each step guarded
            // so a throwing stop() still lets release() run, and -1 is returned. A return of 0
            // means the codec is started.
            if(codec != null)
            {
                try
                {
                    codec.stop();
                }
                catch (Exception ignored) {
                }
                try
                {
                    codec.release();
                }
                catch (Exception ignored) {
                }
               codec = null;
            }
            decoderReady = false;
            return -1;
        }
        return 0;
    }


    @Override
    public final void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // The buffer arrays are fetched once and refreshed only on a format change. The indices
        // returned by dequeueInputBuffer and dequeueOutputBuffer index into them.
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        decoderReady = true;
        while (!stopped) {
            try {
                long timeout;
                // Timeouts are in microseconds: 0 polls without waiting, and 100000 waits up to
                // 100 ms.
                if(nonBlocking)
                {
                    timeout = 0;
                } else {
                    timeout = 100000;
                }
                int inputIndex = codec.dequeueInputBuffer(timeout);
                if(inputIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputIndex];
                    FrameData frame = null;
                    try {
                        // take() waits for a frame after an input buffer has already been claimed,
                        // so output is polled again only once a frame arrives.
                        frame = inputQueue.take();
                        if (frame.buffer.hasArray()) {
                            byte[] frameBytes = frame.buffer.array();
                            // end-of-stream marker queued by stopAndJoin()
                            if ((frameBytes.length == 4) && (frameBytes[0] == -86) && (frameBytes[1] == -69) && (frameBytes[2] == -52) && (frameBytes[3] == -35)) {
                                // The loop ends here without draining any remaining output.
                                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                break;
                            }
                        }
                        nonBlocking = frame.isKeyFrame;
                        inputBuffer.clear();
                        // flip(), then limit(size), then rewind() leaves position 0 and limit
                        // frame.size, so exactly the first frame.size bytes are copied; with size
                        // 960 that is bytes 0 to 959.
                        frame.buffer.flip();
                        frame.buffer.limit(frame.size);
                        frame.buffer.rewind();
                        inputBuffer.put(frame.buffer);
                        // The presentation time is volumeLeft times 1000, truncated to a long; 2.5
                        // gives 2500 microseconds.
                        codec.queueInputBuffer(inputIndex,0,frame.size,(long)(frame.volumeLeft * 1000.0),0);
                        frame.buffer.clear();
                        // The frame is acknowledged as soon as its bytes are copied into the
                        // codec, before any output for it exists.
                        channel.sdk.AudioFrameComplete(channel.clientId,frame.timestamp);
                    } catch (Exception inputException) {
                        if (frame != null) {
                            channel.sdk.AudioFrameComplete(channel.clientId,frame.timestamp);
                        }
                        // Hands the dequeued input buffer back empty, so the codec does not run
                        // out of them.
                        try {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, 0);
                        } catch (Exception ignored) {
                        }
                        Log.v("imirror", "Decoder input buffer Exception");
                        try {
                            // The 22 ms pause here and after the other failures keeps a repeating
                            // error from spinning the loop.
                            Thread.sleep(22);
                        } catch (InterruptedException interrupted) {
                            interrupted.printStackTrace();
                        }
                    }
                }
                // Output is polled for up to 100 ms on every pass, even when no input was queued.
                int outputIndex = codec.dequeueOutputBuffer(info,100000);
                if(outputIndex >= 0)
                {
                    ByteBuffer outputBuffer = outputBuffers[outputIndex];
                    // A new array is made for each output buffer. When audioOn is false it stays
                    // all zero, so silence of the same length is queued in place of the decoded
                    // samples.
                    byte[] decoded = new byte[info.size];
                    Arrays.fill(decoded,(byte)0);
                    if(channel.audioOn)
                    {
                        outputBuffer.get(decoded);
                    }
                    outputBuffer.clear();
                    // The size argument is info.offset plus info.size, and the timestamp is the
                    // presentation time the codec reports for this buffer.
                    channel.queueAudio(nonBlocking,sampleRate,channelCount,decoded,info.offset + info.size,info.presentationTimeUs);
                    codec.releaseOutputBuffer(outputIndex,false);
                } else if(outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                    // Sample rate and channel count come from the codec's actual output format,
                    // and both buffer arrays are fetched again.
                    MediaFormat outputFormat = codec.getOutputFormat();
                    sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    inputBuffers = codec.getInputBuffers();
                    outputBuffers = codec.getOutputBuffers();
                }

                // Once an output buffer carries the end-of-stream flag, the pass pauses 22 ms. The
                // loop still runs until stopped is set or the marker breaks it.
                if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    Log.d("imirror","OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    try {
                        Thread.sleep(22);
                    } catch (InterruptedException interrupted) {
                        interrupted.printStackTrace();
                    }
                }
            } catch (Exception decoderException) {
                // Any codec error is logged and the loop continues after a pause, so only the
                // stopped flag or the marker ends it.
                Log.v("imirror","Audio Decoder Ecepation " + decoderException.getMessage());
                try {
                    Thread.sleep(22);
                } catch (InterruptedException interrupted) {
                    interrupted.printStackTrace();
                }
            }
        }
        // Cleared before the release, so a later stopAndJoin() skips the marker and the join and
        // only drains the queue.
        decoderReady = false;
        if(codec != null)
        {
            try {
                codec.stop();
            } catch(Exception ignored)
            {
            }
            try
            {
                codec.release();
            }
            catch(Exception ignored)
            {
            }
            codec = null;
        }

        // Reached on both ways out of the loop, after the codec has been released.
        channel.onStopped();
        return;
    }
}
