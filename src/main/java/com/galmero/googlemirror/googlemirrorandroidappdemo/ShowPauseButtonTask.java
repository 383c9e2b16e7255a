/*
 * Hides the preview overlay and shows the play button with the pause icon; unlike
 * HidePauseButtonTask, it leaves the button visible.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

final class ShowPauseButtonTask implements Runnable
{
	private MainActivity activity;
	private ClientSession holder;

	ShowPauseButtonTask(MainActivity mainActivity, ClientSession channel)
	{
		activity = mainActivity;
		holder = channel;
	}

	@Override
	public final void run()
	{
		holder.preview.setVisibility(View.INVISIBLE);

		holder.playButton.setVisibility(View.VISIBLE);
		holder.playButton.setImageResource(android.R.drawable.ic_media_pause);
	}
}
