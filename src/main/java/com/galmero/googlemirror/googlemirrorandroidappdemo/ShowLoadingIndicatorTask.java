/*
 * Shows an animated loading asset in a session's preview above its video. The preview is raised to
 * elevation 120 on API 21 and up, or moved to the front of its parent before that. It gets a tag
 * with level 120 and is shown, while the play button is hidden.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.os.Build;
import android.view.View;

final class ShowLoadingIndicatorTask implements Runnable
{
	private MainActivity activity;
	private ClientSession holder;

	ShowLoadingIndicatorTask(MainActivity mainActivity, ClientSession channel)
	{
		activity = mainActivity;
		holder = channel;
	}

	@Override
	public final void run()
	{
		holder.preview.loadAsset("loading_play.gif");

		LevelHolder vtag = new LevelHolder();

		// Requires the preview to already carry a LevelHolder. Only its index is kept.
		vtag.index = ((LevelHolder) holder.preview.getTag()).index;
		vtag.level = 120.0f;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			holder.preview.setZ(120.0f);
		}
		else
		{
			holder.preview.bringToFront();
		}
		holder.preview.setTag(vtag);

		holder.preview.setVisibility(View.VISIBLE);
		holder.playButton.setVisibility(View.INVISIBLE);
	}
}
