package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.GestureDetector;
import android.view.MotionEvent;

/* LongPressListener adds the capability of listening to Long press on any screen(layout) */
final class LongPressListener extends GestureDetector.SimpleOnGestureListener {

    private MirrorLayout panel;

    LongPressListener(MirrorLayout aPanel) {
        panel = aPanel;
    }

    /* onLongPress passes the long press on the active entry to the panel */
    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // The press always goes to panel.activeIndex, whatever view lies under the touch point.
        MirrorLayout.showOptionsDialog(panel, panel.activeIndex);
    }

}
