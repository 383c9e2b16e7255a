/*
 * Shows the session's play button with the play icon and leaves the preview overlay as it is.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

final class ShowPlayButtonTask implements Runnable
{
	private MainActivity activity;
	private ClientSession holder;

	ShowPlayButtonTask(MainActivity mainActivity, ClientSession channel)
	{
		activity = mainActivity;
		holder = channel;
	}

	@Override
	public final void run()
	{
		holder.playButton.setVisibility(View.VISIBLE);
		holder.playButton.setImageResource(android.R.drawable.ic_media_play);
	}
}
