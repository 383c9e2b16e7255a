/*
 * Receives drawer clicks from the adapter's listeners; positions are adapter positions, where 0 is
 * the header.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.widget.EditText;

public interface NavDrawerCallback {
    void onAudioToggle(int position);

    void onEject(int position);

    int onTitleEdit(EditText editText);

    void onBroadcastToggle();

    void onSecurityToggle();


}
