/*
 * Plain holder for one client's view widgets, title and status text, and identifiers; the
 * constructor stores the activity and starts with no session id and a client id of 0.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.TextureView;
import android.widget.ImageView;
import android.widget.TextView;

public final class ClientView {
	private MainActivity mainActivity;
	public long clientId;
	public String sessionId;
	public TextureView surface;
	public BorderView border;
	public PreviewView preview;
	public ImageView thumbnailView;
	public TextView titleText;
	public TextView statusText;

	public ClientView(MainActivity aMainActivity) {
		mainActivity = aMainActivity;
		sessionId = null;
		clientId = 0;
	}
}
