package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.support.v7.app.AlertDialog;
import android.view.View;

/* DeviceSelectListener selects the device of a panel entry and closes the dialog.*/

final class DeviceSelectListener implements View.OnClickListener {

    private AlertDialog dialog;
    private int index;
    private MirrorLayout panel;

    /* CONSTRUCTOR : CAUSES INITIALISATION OF OBJECTS */
    DeviceSelectListener(MirrorLayout aPanel, int index, AlertDialog dialog) {
        this.panel = aPanel;
        this.index = index;
        this.dialog = dialog;
    }

    // on Click we select the device event is passed to MirrorLayout Class through Listener Interface
    @Override
    public void onClick(View view) {
        View item = panel.views.get(index);
        LevelHolder holder = (LevelHolder)item.getTag();
        // Index picks the view in panel.views, but the device index passed on comes from that
        // view's LevelHolder tag. The dialog closes only after the call returns.
        this.panel.streamListener.selectDevice(holder.index); // Index of Device which we are selecting

        dialog.dismiss();
    }
}
