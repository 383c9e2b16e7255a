/*
 * Dialog show listener that makes the stored dialog's window background transparent each time it
 * is shown.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.DialogInterface;

final class TransparentBackgroundListener implements
        DialogInterface.OnShowListener {
    private android.support.v7.app.AlertDialog dialog;

    TransparentBackgroundListener(android.support.v7.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Acts on the dialog passed to the constructor, not the one given to onShow.
        this.dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
    }
}
