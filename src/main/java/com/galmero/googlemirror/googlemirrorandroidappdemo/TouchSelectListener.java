package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.os.Build;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

/**
 * Selects the touched view and raises it and its attached views above the others by tag level and
 * Z order.
 */
final class TouchSelectListener implements View.OnTouchListener {
    private MirrorLayout mirror;

    TouchSelectListener(MirrorLayout mirrorView) {
        this.mirror = mirrorView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The very first touch only records its time and does not select.
        if (mirror.lastTouchTime == 0) {
            mirror.lastTouchTime = event.getEventTime();
            return false;
        }
        // Repeat callbacks carrying the same event time do not change the selection.
        if(mirror.lastTouchTime != event.getEventTime()) {
            int index = ((LevelHolder)view.getTag()).index;
            // The tag index is used directly as a position in views, so it must match the view's
            // registration index.
            mirror.activeIndex = index;
            mirror.lastTouchTime = event.getEventTime();
        }
        TextureView localView = (TextureView)mirror.views.get(mirror.activeIndex);
        for(int i=0; i < MainActivity.clients.size(); i++)
        {
            ClientSession local = MainActivity.clients.get(i);
            if(local.videoView != null && local.videoView.getTag() != null) {
                if (((LevelHolder) local.videoView.getTag()).index == ((LevelHolder) localView.getTag()).index) {
                    // New tag objects are set rather than changing the shared ones. Level 100
                    // marks the selected client.
                    LevelHolder videoTag = new LevelHolder();
                    videoTag.index = ((LevelHolder)localView.getTag()).index;
                    videoTag.level = 100;
                    localView.setTag(videoTag);
                    LevelHolder labelTag = new LevelHolder();
                    labelTag.level = 100;
                    labelTag.index = ((LevelHolder)local.labelView.getTag()).index;
                    local.labelView.setTag(labelTag);
                    LevelHolder controlTag = new LevelHolder();
                    controlTag.level = 100;
                    controlTag.index = ((LevelHolder)local.controlView.getTag()).index;
                    local.controlView.setTag(controlTag);
                    LevelHolder handlerTag = new LevelHolder();
                    handlerTag.level = 100;
                    handlerTag.index = ((LevelHolder)local.playButton.getTag()).index;
                    local.playButton.setTag(handlerTag);
                    // setZ needs API 21. Older versions fall back to reordering the children.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        localView.setZ(100);
                        local.labelView.setZ(100);
                        local.controlView.setZ(100);
                        local.playButton.setZ(100);
                    } else {
                        localView.bringToFront();
                        local.labelView.bringToFront();
                        local.controlView.bringToFront();
                        local.playButton.bringToFront();
                    }
                    if(local.preview.getVisibility() == View.VISIBLE) {
                        LevelHolder overlayTag = new LevelHolder();
                        overlayTag.index = ((LevelHolder) local.preview.getTag()).index;
                        // A visible overlay goes above the selected view at level 120.
                        overlayTag.level = 120;
                        local.preview.setTag(overlayTag);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            local.preview.setZ(120);
                        } else {
                            local.preview.bringToFront();
                        }
                    }
                } else {
                    // Every other client is reset to level 0.
                    LevelHolder overlayTag = new LevelHolder();
                    overlayTag.index = ((LevelHolder)local.preview.getTag()).index;
                    overlayTag.level = 0;
                    local.preview.setTag(overlayTag);
                    LevelHolder videoTag = new LevelHolder();
                    videoTag.index = ((LevelHolder)local.videoView.getTag()).index;
                    videoTag.level = 0;
                    local.videoView.setTag(videoTag);
                    LevelHolder labelTag = new LevelHolder();
                    labelTag.index = ((LevelHolder)local.labelView.getTag()).index;
                    labelTag.level = 0;
                    local.labelView.setTag(labelTag);
                    LevelHolder controlTag = new LevelHolder();
                    controlTag.index = ((LevelHolder)local.controlView.getTag()).index;
                    controlTag.level = 0;
                    local.controlView.setTag(controlTag);
                    LevelHolder handlerTag = new LevelHolder();
                    handlerTag.index = ((LevelHolder)local.playButton.getTag()).index;
                    handlerTag.level = 0;
                    local.playButton.setTag(handlerTag);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        local.preview.setZ(0);
                        local.videoView.setZ(0);
                        local.labelView.setZ(0);
                        local.controlView.setZ(0);
                        local.playButton.setZ(0);
                    } else {
                        local.preview.invalidate();
                        local.videoView.invalidate();
                        local.labelView.invalidate();
                        local.controlView.invalidate();
                        local.playButton.invalidate();
                    }
                }
            }
        }
        // Does not consume the event, so normal touch handling continues.
        return false;
    }
}
