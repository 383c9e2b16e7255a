/*
 * Click handler that only dismisses the alert dialog given to its constructor, so that dialog must
 * be non-null when the click arrives.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private android.support.v7.app.AlertDialog dialog;

    DismissClickListener(android.support.v7.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
