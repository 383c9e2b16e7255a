/*
 * Makes the options dialog's window background transparent each time the dialog is shown, so only
 * the inflated layout is drawn.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {
    private MirrorLayout mirror;
    private android.support.v7.app.AlertDialog dialog;

    DialogShowListener(MirrorLayout mirrorView, android.support.v7.app.AlertDialog dialog) {
        this.mirror = mirrorView;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
