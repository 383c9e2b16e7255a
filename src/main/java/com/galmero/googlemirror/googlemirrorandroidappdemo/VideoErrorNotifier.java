/*
 * Runnable that CBNotify posts to the UI thread for status 13; it shows a fixed can't-play
 * notification dialog through the session's activity.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

final class VideoErrorNotifier implements Runnable {
	private ClientSession client;
	
	VideoErrorNotifier(ClientSession item) {
		client = item;
	}
	
	@Override
	public final void run() {
		MainActivity.showNotificationDialog(client.mainActivity, "GoogleMirror", "Northwind",
				"Can't Play This Video.");
	}
}
