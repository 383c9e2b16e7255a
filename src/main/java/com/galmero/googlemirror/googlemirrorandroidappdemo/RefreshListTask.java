/*
 * Shows a session's video view, refreshes and redraws the client list, closes the drawer when more
 * than one client is listed, and then calls the activity's showFabWithTimer.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.Gravity;
import android.view.View;

final class RefreshListTask implements Runnable
{
	private MainActivity activity;
	private ClientSession holder;

	RefreshListTask(MainActivity mainActivity, ClientSession channel)
	{
		activity = mainActivity;
		holder = channel;
	}

	@Override
	public final void run()
	{
		holder.videoView.setVisibility(View.VISIBLE);

		activity.clientAdapter.notifyDataSetChanged();
		activity.clientRecyclerView.invalidate();

		// Only runs with more than one client.
		if (MainActivity.clients.size() > 1)
		{
			activity.drawerLayout.closeDrawer(Gravity.START);
		}

		activity.showFabWithTimer();
	}
}
