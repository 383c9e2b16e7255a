/*
 * Hides the preview overlay and the play button, and gives the button the pause icon so that it
 * shows pause when it is next made visible.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

final class HidePauseButtonTask implements Runnable
{
	private MainActivity activity;
	private ClientSession holder;

	HidePauseButtonTask(MainActivity mainActivity, ClientSession channel)
	{
		activity = mainActivity;
		holder = channel;
	}

	@Override
	public final void run()
	{
		holder.preview.setVisibility(View.INVISIBLE);

		holder.playButton.setVisibility(View.INVISIBLE);
		holder.playButton.setImageResource(android.R.drawable.ic_media_pause);
	}
}
