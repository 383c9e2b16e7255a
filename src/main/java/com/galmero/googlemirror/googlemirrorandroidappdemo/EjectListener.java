package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

/* EjectListener forwards a click on a row's eject button to the callback */

final class EjectListener implements View.OnClickListener {

    /**
     * Forwards the bind-time row position. A click does nothing when there is no callback.
     */
    private NavDrawerAdapter adapter;
    private int position;

    // CONSTRUCTOR - INITIALISATION OF OBJECTS
    EjectListener(NavDrawerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) adapter.listener.onEject(this.position);
    }
}
