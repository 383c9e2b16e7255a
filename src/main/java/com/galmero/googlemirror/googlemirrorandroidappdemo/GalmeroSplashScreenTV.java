/*
 * TV splash activity with the same full-screen, screen-on window and layout but no logo animation.
 * Each resume starts a loading-text runnable after 250 ms and opens MainActivity after 2 seconds,
 * unless a tap on the content area opens it first. Both runnables are posted in onResume and
 * removed in onPause.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class GalmeroSplashScreenTV extends Activity {
	TextView loadTextView;
	/**
	 * Delay before the loading-text runnable first runs after each resume.
	 */
	private final long textDelayMillis = 250;
	private Handler splashHandler;
	private Runnable splashRunnable;
	Handler textHandler;
	Runnable textRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_splash_screen);

		loadTextView = (TextView) this.findViewById(R.id.splash_load_text);

		splashHandler = new Handler();
		splashRunnable = new TvSplashDismissTask(this);

		textHandler = new Handler();
		textRunnable = new TvLoadingTextAnimator(this);

		View decorView = this.findViewById(android.R.id.content);
		decorView.setOnClickListener(new TvSplashClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		splashHandler.postDelayed(splashRunnable, 2000);
		textHandler.postDelayed(textRunnable, textDelayMillis);
	}

	@Override
	protected void onPause() {
		super.onPause();
		splashHandler.removeCallbacks(splashRunnable);
		textHandler.removeCallbacks(textRunnable);
	}

	/**
	 * Unlike the phone splash, there is no animation to clear before finishing.
	 */
	static void openMainActivity(GalmeroSplashScreenTV tv) {
		tv.startActivity(new Intent(tv, MainActivity.class));
		tv.finish();
	}
}
