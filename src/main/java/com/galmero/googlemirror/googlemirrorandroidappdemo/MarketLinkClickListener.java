/*
 * Click handler that opens this package's store details page with an ACTION_VIEW intent and then
 * dismisses the dialog.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MarketLinkClickListener implements View.OnClickListener {
	private Activity activity;
	private android.support.v7.app.AlertDialog dialog;

	MarketLinkClickListener(Activity activity,
			android.support.v7.app.AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		String url = "market://details?id="
				+ "com.galmero.googlemirror.googlemirrorandroidappdemo";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// If no app handles the market scheme, startActivity throws ActivityNotFoundException and
		// the dialog stays open.
		activity.startActivity(intent);
		dialog.dismiss();
	}
}
