/*
 * Receives device actions from the panel; index is the LevelHolder index read from a view's tag,
 * not the view's list position.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

public interface StreamListener {

    boolean selectDevice(int index);
    boolean toggleDeviceAudio(int index);
    void setAudioEnabled(boolean enabled);
}
