/*
 * Holder for a byte payload with its timestamp, key-frame flag and send time; the constructor sets
 * nothing.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

public final class MediaPacket {
	public byte[] data;
	public long timestamp;
	boolean isKeyFrame;
	public long sendTime;
	
	public MediaPacket() {
	}
}
