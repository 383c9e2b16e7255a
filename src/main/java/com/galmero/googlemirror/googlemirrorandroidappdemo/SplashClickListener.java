/*
 * Lets a click skip the splash wait by calling the screen's static openMainActivity with that
 * screen.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

final class SplashClickListener implements View.OnClickListener
{

	private GalmeroSplashScreen splashScreen;

	SplashClickListener(GalmeroSplashScreen screen)
	{
		splashScreen = screen;
	}

	@Override
	public final void onClick(View view)
	{
		GalmeroSplashScreen.openMainActivity(splashScreen);
	}
}
