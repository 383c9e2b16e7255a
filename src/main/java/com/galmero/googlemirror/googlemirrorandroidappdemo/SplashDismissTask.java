/*
 * Runnable that calls openMainActivity on the splash screen when run, the same step a click takes.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

final class SplashDismissTask implements Runnable
{
	private GalmeroSplashScreen splashScreen;

	SplashDismissTask(GalmeroSplashScreen screen)
	{
		splashScreen = screen;
	}

	@Override
	public final void run()
	{
		GalmeroSplashScreen.openMainActivity(splashScreen);
	}
}
