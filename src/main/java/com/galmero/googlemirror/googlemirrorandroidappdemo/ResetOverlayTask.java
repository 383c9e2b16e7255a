/*
 * Runs after a decoder output format change. It drops the preview to elevation 0 on API 21 and up,
 * or only redraws it before that, then hides it and sets its type to 1.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.os.Build;
import android.view.View;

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
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			frameHolder.preview.setZ(0.0f);
		}
		else
		{
			frameHolder.preview.invalidate();
		}
		frameHolder.preview.setVisibility(View.INVISIBLE);
		frameHolder.preview.type = 1;
	}
}
