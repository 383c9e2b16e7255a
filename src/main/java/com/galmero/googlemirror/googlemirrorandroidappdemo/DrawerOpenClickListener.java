package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

final class DrawerOpenClickListener implements View.OnClickListener
{
	private MainActivity activity;

	DrawerOpenClickListener(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void onClick(View view)
	{
		// 8388611 is Gravity.START.
		activity.drawerLayout.openDrawer(8388611);
	}
}
