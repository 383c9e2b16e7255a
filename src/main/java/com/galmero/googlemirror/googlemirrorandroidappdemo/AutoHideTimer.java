/*
 * Counts down once and, when the countdown ends, hides the activity's floating action button
 * through MainActivity.hideFab; the ticks along the way do nothing.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.os.CountDownTimer;

/**
 * Hides the floating action button when the countdown ends.
 */
final class AutoHideTimer extends CountDownTimer
{
	private MainActivity activity;

	AutoHideTimer(MainActivity mainActivity, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		activity = mainActivity;
	}

	@Override
	public final void onTick(long millisUntilFinished)
	{
	}

	@Override
	public final void onFinish()
	{
		MainActivity.hideFab(activity);
	}
}
