/*
 * Holds the child views of one drawer item, looked up according to the view type it is given. Type
 * 1 fills the connection row fields and type 0 fills the header fields, so the fields of the other
 * kind stay null. The header title starts as the device model each time a header holder is
 * created, and the adapter later reads this field for title edits.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

public final class NavViewHolder extends RecyclerView.ViewHolder {

    // Row type: 1 for a connection row, 0 for the header
    int viewType;
    // From File "nav_drawer_row_layout_list.xml"
    ImageButton audioIcon, ejectButton;
    Button deviceName;
    Button connectionId;
    // From File "nav_drawer_header_row.xml"
    EditText titleField;
    ImageButton editButton;
    ImageButton securityButton;
    ImageButton broadcastButton;
    private NavDrawerAdapter adapter;

    // Nav View Holder Constructor
    public NavViewHolder(NavDrawerAdapter adapter, View v, int viewType) {
        // The base holder keeps the inflated item view.
        super(v);
        this.adapter = adapter;

        // The view is already inflated
        if (viewType == 1) { // For Connection Row
            audioIcon = (ImageButton) v.findViewById(R.id.row_bt_audio_icon);
            deviceName = (Button) v.findViewById(R.id.row_bt_dev_name);
            connectionId = (Button) v.findViewById(R.id.row_bt_conn_id);
            ejectButton = (ImageButton) v.findViewById(R.id.row_bt_eject);
            // viewType is set only for types 0 and 1; for any other value it keeps its default of
            // 0.
            this.viewType = viewType;
        } else if (viewType == 0) { // For Title Header
            titleField = (EditText) v.findViewById(R.id.textview_title);
            // Build.MODEL is set on creation, so a newly created header always starts with the
            // model name.
            titleField.setText(Build.MODEL);
            broadcastButton = (ImageButton) v.findViewById(R.id.imgbtn_broadcast_title);
            securityButton = (ImageButton) v.findViewById(R.id.imgbtn_sec_lock_title);
            editButton = (ImageButton) v.findViewById(R.id.imagebtn_title_edit);
            this.viewType = viewType;
        }
    }
}
