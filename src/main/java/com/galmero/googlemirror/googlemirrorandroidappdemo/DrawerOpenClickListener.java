/*
 * Click handler that opens the activity's drawer from the start edge, which is the left side in
 * left-to-right layouts.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.Gravity;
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
		activity.drawerLayout.openDrawer(Gravity.START);
	}
}
