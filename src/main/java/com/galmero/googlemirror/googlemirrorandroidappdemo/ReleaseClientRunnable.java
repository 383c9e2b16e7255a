package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

/**
 * Hides the views of a session that left, so that its free view slot shows nothing until the next
 * session takes it.
 */
final class ReleaseClientRunnable implements Runnable
{
	private MainActivity activity;
	private ClientSession holder;

	ReleaseClientRunnable(MainActivity mainActivity, ClientSession channel)
	{
		activity = mainActivity;
		holder = channel;
	}

	@Override
	public final void run()
	{
		if (holder.videoView == null)
		{
			return;
		}
		holder.videoView.setVisibility(View.INVISIBLE);
		holder.labelView.setVisibility(View.INVISIBLE);
		holder.preview.setVisibility(View.INVISIBLE);
		holder.borderView.setVisibility(View.INVISIBLE);
		holder.playButton.setVisibility(View.INVISIBLE);
	}
}
