/*
 * Holds one received media frame with its timing and volume metadata; the SDK callbacks fill it
 * and queue it to decoders.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import java.nio.ByteBuffer;

public final class FrameData {
	public ByteBuffer buffer;
	public long timestamp;
	public double playbackTime;
	boolean isMuted;
	public double volumeLeft;
	public double volumeRight;
	int size;
	boolean isKeyFrame;
}
