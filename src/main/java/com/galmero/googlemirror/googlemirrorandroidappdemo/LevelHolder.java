package com.galmero.googlemirror.googlemirrorandroidappdemo;

/**
 * Plain holder. Both fields start at zero.
 */
public final class LevelHolder {
	float z;
	int index;
	
	public LevelHolder() {
	}
}
