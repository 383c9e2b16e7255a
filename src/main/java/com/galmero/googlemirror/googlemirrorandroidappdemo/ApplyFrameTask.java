/*
 * Overlays a session's preview on its video view with a given frame type and bitmap. Type 3 loads
 * an animated asset first; any other type clears the preview's movie and five line fields under
 * the preview's monitor. The preview is then placed at the video view's position, raised to level
 * 120, and shown, and the play button is hidden.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

final class ApplyFrameTask implements Runnable
{
	private MainActivity activity;
	private int type;
	private ClientSession holder;
	private Bitmap bitmap;

	ApplyFrameTask(MainActivity mainActivity, int frameType, ClientSession channel, Bitmap frameBitmap)
	{
		activity = mainActivity;
		type = frameType;
		holder = channel;
		bitmap = frameBitmap;
	}

	@Override
	public final void run()
	{
		if (type == 3)
		{
			holder.preview.loadAsset("loading_audio_play.gif");
			holder.preview.setType(type);
		}
		else
		{
			synchronized(holder.preview)
			{
				holder.preview.movie = null;
			}
			synchronized(holder.preview)
			{
				holder.preview.line1 = null;
				holder.preview.line2 = null;
				holder.preview.line3 = null;
				holder.preview.line4 = null;
			}
			synchronized(holder.preview)
			{
				holder.preview.line5 = null;
			}
		}

		holder.preview.setX(holder.videoView.getX());
		holder.preview.setY(holder.videoView.getY());
		synchronized(holder.preview)
		{
			holder.preview.type = type;
			holder.preview.bitmap = bitmap;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			holder.preview.setZ(120.0f);
		}
		else
		{
			holder.preview.bringToFront();
		}

		LevelHolder vtag = new LevelHolder();

		// Needs a LevelHolder already on the preview's tag; only its index is carried over.
		vtag.index = ((LevelHolder) holder.preview.getTag()).index;
		vtag.level = 120.0f;
		holder.preview.setTag(vtag);
		holder.preview.setVisibility(View.VISIBLE);
		holder.playButton.setVisibility(View.INVISIBLE);
		holder.preview.setType(type);
	}
}
