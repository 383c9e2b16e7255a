/*
 * Global layout listener that registerView() attaches to each main view; its callback is empty, so
 * layout passes trigger nothing here.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private MirrorLayout mirror;
    private int lastLayoutIndex;

    LayoutListener(MirrorLayout mirrorView) {
        this.mirror = mirrorView;
        this.lastLayoutIndex = 0;
    }

    @Override
    public final void onGlobalLayout() {
    }
}
