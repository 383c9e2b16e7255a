/*
 * Drawer toggle that, when the drawer finishes opening or closing, tells the client list adapter
 * its data changed and invalidates the recycler view before the base class handles the event.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

final class MainDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
	private MainActivity mainActivity;

	MainDrawerToggle(MainActivity aMainActivity, Activity activity, DrawerLayout drawerLayout,
			Toolbar toolbar, int openDescription, int closeDescription) {
		// The toolbar and both description arguments are ignored: null is passed as the toolbar,
		// and the fixed drawer strings are used instead.
		super(activity, drawerLayout, null, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		mainActivity = aMainActivity;
	}

	@Override
	public final void onDrawerClosed(View v) {
		mainActivity.clientAdapter.notifyDataSetChanged();
		mainActivity.clientRecyclerView.invalidate();
		super.onDrawerClosed(v);
	}

	@Override
	public final void onDrawerOpened(View v) {
		mainActivity.clientAdapter.notifyDataSetChanged();
		mainActivity.clientRecyclerView.invalidate();
		super.onDrawerOpened(v);
	}
}
