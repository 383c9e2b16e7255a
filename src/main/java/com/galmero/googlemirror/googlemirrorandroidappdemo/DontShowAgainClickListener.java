/*
 * Click handler that, when given an editor, saves true under the dontshowagain preference key and
 * then dismisses the dialog; with a null editor it only dismisses.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.SharedPreferences;
import android.view.View;

final class DontShowAgainClickListener implements View.OnClickListener {
    private SharedPreferences.Editor editor;
    private android.support.v7.app.AlertDialog dialog;

    DontShowAgainClickListener(SharedPreferences.Editor editor,
            android.support.v7.app.AlertDialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            // commit writes synchronously before the dismiss, and its boolean result is ignored.
            editor.commit();
        }

        dialog.dismiss();
    }
}
