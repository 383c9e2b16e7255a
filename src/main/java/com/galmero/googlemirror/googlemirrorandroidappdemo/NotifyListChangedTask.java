/*
 * Notifies the client list adapter that one item changed, then every client position, then the
 * whole data set, and redraws the list. Adapter notices must be sent on the UI thread.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

final class NotifyListChangedTask implements Runnable
{
	private MainActivity activity;
	private int position;

	NotifyListChangedTask(MainActivity mainActivity,int itemPosition)
	{
		activity = mainActivity;
		position = itemPosition;
	}

	@Override
	public final void run()
	{
		activity.clientAdapter.notifyItemRangeChanged(position, 1);
		activity.clientAdapter.notifyItemRangeChanged(0, MainActivity.clients.size());
		activity.clientAdapter.notifyDataSetChanged();
		activity.clientRecyclerView.invalidate();
	}
}
