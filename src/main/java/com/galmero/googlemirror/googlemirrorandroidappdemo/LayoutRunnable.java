package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Places a session's views in the slot that relayoutClients computed for its list index: the
 * title on top, the video under it keeping the stream's aspect, the preview over the video, the
 * border around both and the thumbnail at the title's right end.
 */
final class LayoutRunnable implements Runnable
{
	private MainActivity activity;
	private ClientSession holder;
	private int listIndex;

	LayoutRunnable(MainActivity mainActivity, ClientSession channel, int index)
	{
		activity = mainActivity;
		holder = channel;
		listIndex = index;
	}

	@Override
	public final void run()
	{
		// A session that found no free view slot has nothing to place.
		if (holder.videoView == null || listIndex > activity.clientSlots.length)
		{
			return;
		}
		DisplayRect rect = activity.clientSlots[listIndex - 1];
		int titleHeight = holder.labelView.getHeight();

		SizeHolder size = new SizeHolder();
		size.width = rect.w;
		size.height = rect.height - titleHeight;
		if (holder.width > 0 && holder.height > 0)
		{
			PreviewView.fitToBounds(holder.width, holder.height, size);
		}

		// The video goes by its layout position, which DragCallback and ZoomScaleListener move.
		FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) holder.videoView.getLayoutParams();
		videoParams.width = size.width;
		videoParams.height = size.height;
		videoParams.leftMargin = rect.x;
		videoParams.topMargin = rect.y + titleHeight;
		holder.videoView.setLayoutParams(videoParams);
		place(holder.preview, rect.x, rect.y + titleHeight, size.width, size.height);
		place(holder.borderView, rect.x, rect.y, size.width, titleHeight + size.height);
		place(holder.labelView, rect.x, rect.y, size.width, FrameLayout.LayoutParams.WRAP_CONTENT);
		holder.playButton.setX(rect.x + size.width - activity.buttonOffset);
		holder.playButton.setY(rect.y);

		holder.labelView.setVisibility(View.VISIBLE);
		holder.borderView.setVisibility(View.VISIBLE);
	}

	private static void place(View view, int x, int y, int width, int height)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
		view.setX(x);
		view.setY(y);
	}
}
