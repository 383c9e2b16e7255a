/*
 * Full-screen splash activity that keeps the screen on, animates the logo, and moves on to
 * MainActivity after a 4-second timer or when the content area is tapped. The logo grows from
 * nothing to 1.25x over 2 seconds, then shrinks to 0.75x over the next 2, both around its centre.
 * The timer is posted in onResume and removed in onPause, so leaving cancels it and returning
 * restarts the full delay. openMainActivity starts the next activity, stops the animation and
 * finishes this one.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class GalmeroSplashScreen extends android.support.v7.app.AppCompatActivity {
	ImageView logoView;
	private Handler handler;
	private Runnable hideTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_splash_screen);

		logoView = (ImageView) this.findViewById(R.id.splash_galmero_logo);
		ScaleAnimation logoScaleUp = new ScaleAnimation(0.0f, 1.25f, 0.0f,
				1.25f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		logoScaleUp.setDuration(2000);
		ScaleAnimation logoScaleDown = new ScaleAnimation(1.25f, 0.75f, 1.25f,
				0.75f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		// The offset makes the shrink begin when the 2-second grow ends, and because it starts at
		// 1.25 the size does not jump.
		logoScaleDown.setStartOffset(2000);
		logoScaleDown.setDuration(2000);
		// Passing true shares the set's linear interpolator with both animations.
		AnimationSet logoAnimationSet = new AnimationSet(true);
		logoAnimationSet.setInterpolator(new LinearInterpolator());
		logoAnimationSet.addAnimation(logoScaleUp);
		logoAnimationSet.addAnimation(logoScaleDown);
		logoView.startAnimation(logoAnimationSet);

		handler = new Handler();
		hideTask = new SplashDismissTask(this);

		View decorView = this.findViewById(android.R.id.content);
		decorView.setOnClickListener(new SplashClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The 4000 ms delay equals the two 2000 ms animation phases.
		handler.postDelayed(hideTask, 4000);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(hideTask);
		logoView.setAnimation(null);
		logoView.clearAnimation();
	}

	/**
	 * Static and given the instance, so code that holds a splash reference can leave it.
	 */
	static void openMainActivity(GalmeroSplashScreen screen) {
		screen.startActivity(new Intent(screen, MainActivity.class));
		screen.logoView.setAnimation(null);
		screen.logoView.clearAnimation();
		screen.finish();
	}
}
