/*
 * Handles clicks on the header's broadcast button: it notifies the drawer callback, then flips the
 * adapter's broadcastOn flag and swaps the icon to match.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

/*
    BroadcastToggleListener notifies the callback and switches the broadcast icon
 */
final class BroadcastToggleListener implements View.OnClickListener {

    private NavDrawerAdapter adapter;
    private NavViewHolder holder;

    // CONSTRUCTOR - INITIALISATION OF OBJECTS
    BroadcastToggleListener(NavDrawerAdapter adapter, NavViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The callback runs before the flag flips, so while it runs adapter.broadcastOn still
        // holds the state from before the click.
        if (adapter.listener != null) { // Toggle the broadcast signal
            adapter.listener.onBroadcastToggle();
        }
        // The flag starts true, so the first click shows the off icon and sets it to false.
        if (adapter.broadcastOn) {
            holder.broadcastButton.setImageResource(R.drawable.radio_telescope_off);
            adapter.broadcastOn = false;
        } else {
            holder.broadcastButton.setImageResource(R.drawable.radio_telescope_on);
            adapter.broadcastOn = true;
        }
    }
}
