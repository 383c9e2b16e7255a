package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.TextureView;

/**
 * The TextureView that MirrorLayout keeps as its sizer, with the activity it belongs to.
 */
final class SurfaceSizer
{
	private MainActivity activity;
	private TextureView textureView;

	SurfaceSizer(MainActivity mainActivity, TextureView view)
	{
		activity = mainActivity;
		textureView = view;
	}
}
