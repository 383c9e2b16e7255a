package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.View;

/*  AudioIconListener forwards a click on a row's audio icon to the callback */
final class AudioIconListener implements View.OnClickListener {

    /**
     * Forwards the bind-time row position. A click does nothing when the adapter has no callback.
     */
    private NavDrawerAdapter adapter;
    private int position;

    // CONSTRUCTOR - INITIALISATION OF OBJECTS
    AudioIconListener(NavDrawerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) adapter.listener.onAudioToggle(position);
    }
}
