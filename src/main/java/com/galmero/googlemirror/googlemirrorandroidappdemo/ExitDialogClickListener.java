/*
 * Dismisses the dialog first, then finishes the owning task's activity and the activities below it
 * in the same task that share its affinity.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

final class ExitDialogClickListener implements View.OnClickListener
{
	private PasswordDialogTask owner;
	private android.support.v7.app.AlertDialog dialog;

	ExitDialogClickListener(PasswordDialogTask task, android.support.v7.app.AlertDialog shownDialog)
	{
		owner = task;
		dialog = shownDialog;
	}

	@Override
	public final void onClick(View view)
	{
		dialog.dismiss();
		owner.activity.finishAffinity();
	}
}
