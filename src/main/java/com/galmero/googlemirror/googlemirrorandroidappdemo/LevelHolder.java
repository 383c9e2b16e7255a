/*
 * Mutable pair of a float level and an int index, both defaulting to zero.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

public final class LevelHolder {
	float level;
	int index;
	
	public LevelHolder() {
	}
}
