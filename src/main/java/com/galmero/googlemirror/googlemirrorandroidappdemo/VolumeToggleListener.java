package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

/* VolumeToggleListener is used to toggle on/off the volume for a particular screen.*/

final class VolumeToggleListener implements View.OnClickListener {

    private ImageButton button;
    private AlertDialog dialog;
    private int index;
    private MirrorLayout panel;
    private boolean[] volumeState;

    // CONSTRUCTOR - INITIALISATION OF OBJECTS
    VolumeToggleListener(MirrorLayout panel, boolean[] volumeState, ImageButton button, int index, AlertDialog dialog) {
        this.panel = panel;
        this.volumeState = volumeState;
        this.button = button;
        this.index = index;
        this.dialog = dialog;
    }

    // Switches the icon, forwards the toggle and closes the dialog
    @Override
    public void onClick(View view) {
        // volumeState is a one-element array, so the flip stays visible to whoever passed it in.
        // The icon shows the new state before the toggle is forwarded.
        if (volumeState[0]) { // Toggle the volume icon
            this.button.setImageResource(R.drawable.ic_volume_off_white_36dp);
            volumeState[0] = false;
        } else {
            this.button.setImageResource(R.drawable.ic_volume_up_white_36dp);
            volumeState[0] = true;
        }

        View item = panel.views.get(index);
        LevelHolder holder = (LevelHolder)item.getTag();
        // The device index comes from the view's LevelHolder tag, not from the list position.
        this.panel.streamListener.toggleDeviceAudio(holder.index);
        this.dialog.dismiss();
    }
}
