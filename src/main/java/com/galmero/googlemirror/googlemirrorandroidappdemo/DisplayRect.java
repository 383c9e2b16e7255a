/*
 * Mutable rectangle of position and size fields, all zeroed on construction, plus a stored
 * activity reference.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

final class DisplayRect {
	private MainActivity mainActivity;
	public int x;
	public int y;
	public int	w;
	public int height;

	DisplayRect(MainActivity aMainActivity) {
		mainActivity = aMainActivity;
		x = 0;
		y = 0;
		w = 0;
		height = 0;
	}
}
