/*
 * Cycles the TV splash text through four states and reposts the screen's textRunnable after 250
 * ms. The index is advanced before use, so starting from 0 the first run shows Loading. and the
 * fourth run shows plain Loading again.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

final class TvLoadingTextAnimator implements Runnable
{
	private GalmeroSplashScreenTV tvSplashScreen;
	private int index;

	TvLoadingTextAnimator(GalmeroSplashScreenTV screen)
	{
		tvSplashScreen = screen;
		index = 0;
	}

	public final void run()
	{
		index = (index + 1) % 4;
		switch(index)
		{
			case 0:
				tvSplashScreen.loadTextView.setText("Loading");
				break;
			case 1:
				tvSplashScreen.loadTextView.setText("Loading.");
				break;
			case 2:
				tvSplashScreen.loadTextView.setText("Loading..");
				break;
			case 3:
				tvSplashScreen.loadTextView.setText("Loading...");
				break;
		}

		tvSplashScreen.textHandler.postDelayed(tvSplashScreen.textRunnable, 250);
	}
}
