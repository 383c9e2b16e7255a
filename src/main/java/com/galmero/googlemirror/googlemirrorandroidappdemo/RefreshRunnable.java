package com.galmero.googlemirror.googlemirrorandroidappdemo;

/**
 * Redraws the drawer's rows, so that their audio icons show which session has audio.
 */
final class RefreshRunnable implements Runnable
{
	private MainActivity activity;

	RefreshRunnable(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void run()
	{
		activity.clientAdapter.notifyDataSetChanged();
		activity.clientRecyclerView.invalidate();
	}
}
