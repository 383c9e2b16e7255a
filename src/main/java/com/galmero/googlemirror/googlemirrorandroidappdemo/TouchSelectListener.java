/*
 * Selects and raises a client when one of MirrorLayout's main views is touched. The touched view's
 * tag index becomes activeIndex, and every client is walked: the active one's video, label, border
 * and play button go to level 100 and a visible preview to 120, while all other clients drop to 0.
 * Levels are stored as new LevelHolder tags and applied with setZ on Lollipop and later, or with
 * bringToFront before it. Both returns are false, so the event is never consumed here and
 * MirrorLayout still receives it.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.os.Build;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

final class TouchSelectListener implements View.OnTouchListener {
    private MirrorLayout mirror;

    TouchSelectListener(MirrorLayout mirrorView) {
        this.mirror = mirrorView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The very first touch only records its time; selection starts with the next event.
        if (mirror.lastTouchTime == 0) {
            mirror.lastTouchTime = event.getEventTime();
            return false;
        }
        // An event with the same time as the last one leaves the selection as it is, so one event
        // reaching several views selects only once.
        if(mirror.lastTouchTime != event.getEventTime()) {
            int index = ((LevelHolder)view.getTag()).index;
            mirror.activeIndex = index;
            mirror.lastTouchTime = event.getEventTime();
        }
        TextureView activeView = (TextureView)mirror.views.get(mirror.activeIndex);
        // Sessions whose video view, or that view's tag, is null are skipped.
        for(int i=0; i < MainActivity.clients.size(); i++)
        {
            ClientSession client = MainActivity.clients.get(i);
            if(client.videoView != null && client.videoView.getTag() != null) {
                if (((LevelHolder) client.videoView.getTag()).index == ((LevelHolder) activeView.getTag()).index) {
                    // The new tags keep each view's index and change only its level. Level 100 is
                    // what DragCallback looks for when no session matches.
                    LevelHolder videoTag = new LevelHolder();
                    videoTag.index = ((LevelHolder)activeView.getTag()).index;
                    videoTag.level = 100;
                    activeView.setTag(videoTag);
                    LevelHolder labelTag = new LevelHolder();
                    labelTag.level = 100;
                    labelTag.index = ((LevelHolder)client.labelView.getTag()).index;
                    client.labelView.setTag(labelTag);
                    LevelHolder borderTag = new LevelHolder();
                    borderTag.level = 100;
                    borderTag.index = ((LevelHolder)client.borderView.getTag()).index;
                    client.borderView.setTag(borderTag);
                    LevelHolder buttonTag = new LevelHolder();
                    buttonTag.level = 100;
                    buttonTag.index = ((LevelHolder)client.playButton.getTag()).index;
                    client.playButton.setTag(buttonTag);
                    // setZ needs API 21, so older devices reorder the children with bringToFront
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activeView.setZ(100);
                        client.labelView.setZ(100);
                        client.borderView.setZ(100);
                        client.playButton.setZ(100);
                    } else {
                        activeView.bringToFront();
                        client.labelView.bringToFront();
                        client.borderView.bringToFront();
                        client.playButton.bringToFront();
                    }
                    // The preview is raised above the rest only when it is visible; a hidden
                    // preview keeps its old tag and Z.
                    if(client.preview.getVisibility() == View.VISIBLE) {
                        LevelHolder overlayTag = new LevelHolder();
                        overlayTag.index = ((LevelHolder) client.preview.getTag()).index;
                        overlayTag.level = 120;
                        client.preview.setTag(overlayTag);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            client.preview.setZ(120);
                        } else {
                            client.preview.bringToFront();
                        }
                    }
                } else {
                    // Every client other than the active one is lowered to level 0, its preview
                    // included.
                    LevelHolder overlayTag = new LevelHolder();
                    overlayTag.index = ((LevelHolder)client.preview.getTag()).index;
                    overlayTag.level = 0;
                    client.preview.setTag(overlayTag);
                    LevelHolder videoTag = new LevelHolder();
                    videoTag.index = ((LevelHolder)client.videoView.getTag()).index;
                    videoTag.level = 0;
                    client.videoView.setTag(videoTag);
                    LevelHolder labelTag = new LevelHolder();
                    labelTag.index = ((LevelHolder)client.labelView.getTag()).index;
                    labelTag.level = 0;
                    client.labelView.setTag(labelTag);
                    LevelHolder borderTag = new LevelHolder();
                    borderTag.index = ((LevelHolder)client.borderView.getTag()).index;
                    borderTag.level = 0;
                    client.borderView.setTag(borderTag);
                    LevelHolder buttonTag = new LevelHolder();
                    buttonTag.index = ((LevelHolder)client.playButton.getTag()).index;
                    buttonTag.level = 0;
                    client.playButton.setTag(buttonTag);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        client.preview.setZ(0);
                        client.videoView.setZ(0);
                        client.labelView.setZ(0);
                        client.borderView.setZ(0);
                        client.playButton.setZ(0);
                    } else {
                        // Before API 21 the lowered views are not moved, only invalidated; the
                        // raised client's bringToFront calls are what put it on top.
                        client.preview.invalidate();
                        client.videoView.invalidate();
                        client.labelView.invalidate();
                        client.borderView.invalidate();
                        client.playButton.invalidate();
                    }
                }
            }
        }
        return false;
    }
}
