/*
 * Builds and shows an alert from the password alert layout with fixed demo-limit text, and hides
 * the install button so only OK remains. The OK button gets an ExitDialogClickListener, and the
 * dialog's show event gets a DialogShowListener2; both receive this task and the dialog. run()
 * creates and shows a dialog, so it belongs on the UI thread.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/* PasswordDialogTask shows the demo limit dialog built from the password alert layout */
final class PasswordDialogTask implements Runnable {

    final MainActivity activity;

    PasswordDialogTask(MainActivity activity) {
        this.activity = activity;
    }

    // Creates the Dialog Box when the demo limit is reached
    @Override
    public void run() {
        Point size;
        Display display;
        // The builder is themed with AlertDialogStyle.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.AlertDialogStyle);
        // Inflated with no parent, because the dialog supplies its own container.
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.password_alert_dialog, null);
        builder.setView(inflate);

        TextView textView = (TextView) inflate.findViewById(R.id.dialog_title);
        TextView textView2 = (TextView) inflate.findViewById(R.id.dialog_password);
        Button button = (Button) inflate.findViewById(R.id.dialog_ok_btn);
        Button button2 = (Button) inflate.findViewById(R.id.install_pro_btn);
        // GONE also removes the button from the layout, not only from view.
        button2.setVisibility(View.GONE);
        textView.setText("AirMirror (Example Soft)");
        textView2.setText("Demo Limit Reached!!\nApplication Is Exiting!");
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener2(this, dialog));
        button.setOnClickListener(new ExitDialogClickListener(this, dialog));
        // Only a touch outside the dialog is ignored; cancellability is otherwise left at its
        // default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Screen size of the device
        display = this.activity.getWindowManager().getDefaultDisplay();
        // getSize fills the point with the display's width and height in pixels.
        size = new Point();
        display.getSize(size);
        int width = size.x; // Width of the Device
        int height = size.y; // Height of the Device

    }
}
