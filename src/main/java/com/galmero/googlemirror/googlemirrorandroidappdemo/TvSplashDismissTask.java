/*
 * Runnable that calls openMainActivity on the TV splash screen when run, as a click does.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

final class TvSplashDismissTask implements Runnable
{
	private GalmeroSplashScreenTV tvSplashScreen;

	TvSplashDismissTask(GalmeroSplashScreenTV screen)
	{
		tvSplashScreen = screen;
	}

	public final void run()
	{
		GalmeroSplashScreenTV.openMainActivity(tvSplashScreen);
	}
}
