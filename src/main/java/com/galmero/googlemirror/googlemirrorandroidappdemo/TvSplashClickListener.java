/*
 * Lets a click skip the TV splash wait by calling the screen's static openMainActivity.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

final class TvSplashClickListener implements View.OnClickListener
{
	private GalmeroSplashScreenTV tvSplashScreen;

	TvSplashClickListener(GalmeroSplashScreenTV screen)
	{
		tvSplashScreen = screen;
	}

	@Override
	public final void onClick(View view)
	{
		GalmeroSplashScreenTV.openMainActivity(tvSplashScreen);
	}
}
