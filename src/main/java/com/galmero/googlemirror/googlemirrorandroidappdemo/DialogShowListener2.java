/*
 * Show listener that makes the dialog's window background transparent once it appears, so nothing
 * but the dialog's own layout is drawn behind it.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.DialogInterface;

final class DialogShowListener2 implements DialogInterface.OnShowListener
{
	private PasswordDialogTask owner;
	private android.support.v7.app.AlertDialog dialog;

	DialogShowListener2(PasswordDialogTask task, android.support.v7.app.AlertDialog shownDialog)
	{
		owner = task;
		dialog = shownDialog;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface)
	{
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
