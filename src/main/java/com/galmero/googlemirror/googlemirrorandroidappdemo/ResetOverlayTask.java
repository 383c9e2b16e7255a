package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.os.Build;

/**
 * Runs on the UI thread after a decoder format change to move the preview back down and hide it.
 */
final class ResetOverlayTask implements Runnable
{
	private VideoDecoderThread owner;
	private ClientSession frameHolder;

	ResetOverlayTask(VideoDecoderThread thread,ClientSession channel)
	{
		owner = thread;
		frameHolder = channel;
	}

	@Override
	public final void run()
	{
		if(Build.VERSION.SDK_INT >= 21)
		{
			frameHolder.preview.setZ(0.0f);
		}
		else
		{
			frameHolder.preview.invalidate();
		}
		// 4 is View.INVISIBLE.
		frameHolder.preview.setVisibility(4);
		frameHolder.preview.type = 1;
	}
}
