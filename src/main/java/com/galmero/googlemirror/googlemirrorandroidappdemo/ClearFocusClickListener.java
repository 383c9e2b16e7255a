package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

/**
 * Clears the focus of whichever view holds it in the activity.
 */
final class ClearFocusClickListener implements View.OnClickListener
{
	private MainActivity activity;

	ClearFocusClickListener(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void onClick(View view)
	{
		View focused = activity.getCurrentFocus();
		if (focused != null)
		{
			focused.clearFocus();
		}
	}
}
