package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * Listens to a slot's TextureView. The decoder takes the SurfaceTexture when a stream starts, so
 * its arrival and size changes need no work; a destroyed texture is released.
 */
final class SurfaceListener implements TextureView.SurfaceTextureListener
{
	private MainActivity activity;

	SurfaceListener(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
	}

	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		return true;
	}

	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}
}
