/*
 * Implements the ViewDragHelper callback for MirrorLayout. Only its main views can be picked up,
 * and each is kept at least MARGIN pixels inside the layout. While a view moves, its preview,
 * border and label follow it and its badge is hidden until release. Audio on the stream listener
 * is switched on at capture and off at release, and every move re-pins the other clients' overlay
 * views to their video views.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drag callbacks for the main views. The label, border, preview and badge move with the dragged
 * view, and the other clients' attached views are kept aligned.
 */
final class DragCallback extends android.support.v4.widget.ViewDragHelper.Callback {
    private MirrorLayout mirror;
    /**
     * Set when a move hides the badge, so release makes the badge visible again only if the drag
     * hid it.
     */
    private boolean badgeHidden = false;



    DragCallback(MirrorLayout mirrorView) {
        this.mirror = mirrorView;
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        return this.mirror.views.contains(child);
    }

    @Override
    public final void onViewCaptured(View changedView, int state) {
        super.onViewCaptured(changedView, state);
        if (mirror.streamListener != null) {
            mirror.streamListener.setAudioEnabled(true);
        }
    }

    @Override
    public final int clampViewPositionHorizontal(View child, int left, int dx) {
        int index = this.mirror.views.indexOf(child);
        // Letting left go down to MARGIN minus the width keeps MARGIN pixels visible on either
        // side: width 400 and MARGIN 150 allow -250 up to the layout width minus 150.
        int leftBound = this.mirror.MARGIN - this.mirror.views.get(index).getWidth();
        int rightBound = this.mirror.getWidth() - this.mirror.MARGIN;
        return Math.min(Math.max(left, leftBound), rightBound);
    }

    @Override
    public final int clampViewPositionVertical(View child, int top, int dy) {
        int index = this.mirror.views.indexOf(child);
        // The same rule applies vertically: with height 300, top ranges from -150 to the layout
        // height minus 150.
        int bottomBound = this.mirror.MARGIN - this.mirror.views.get(index).getHeight();
        int topBound = this.mirror.getHeight() - this.mirror.MARGIN;
        return Math.min(Math.max(top, bottomBound), topBound);
    }

    @Override
    public final void onViewReleased(View child, float xvel, float yvel) {
        super.onViewReleased(child, xvel, yvel);
        if (mirror.streamListener != null) {
            mirror.streamListener.setAudioEnabled(false);
            int localIndex = mirror.views.indexOf(child);
            float positionX = child.getX();
            float positionY = child.getY();
            // The label goes one label height above the view, and the border shifts half a handle
            // from there. The badge sits at the view's right edge, less its own width and 10 px: x
            // 100, width 400 and badge width 48 give 442.
            positionY -= mirror.labelViews.get(localIndex).getHeight();
            mirror.labelViews.get(localIndex).setX(positionX);
            mirror.labelViews.get(localIndex).setY(positionY);
            mirror.borderViews.get(localIndex).setX(positionX - mirror.getHandleSize() / 2.0F);
            mirror.borderViews.get(localIndex).setY(positionY - mirror.getHandleSize() / 2.0F);
            positionX += child.getWidth() - mirror.badgeViews.get(localIndex).getWidth() - 10.0F;
            mirror.badgeViews.get(localIndex).setX(positionX);
            mirror.badgeViews.get(localIndex).setY(positionY);
            if (badgeHidden) {
                mirror.badgeViews.get(localIndex).setVisibility(View.VISIBLE);
                badgeHidden = false;
            }
        }
    }

    @Override
    public final int getOrderedChildIndex(int firstVisibleItem) {
        // Returns the parent child index of the active client's video view. If no client matches,
        // activeSession is null and the first child with level 100 is used.
        TextureView activeView = (TextureView) mirror.views.get(mirror.activeIndex);
        ClientSession activeSession = null;
        ViewGroup parent;
        for(int i=0; i < MainActivity.clients.size(); i++)
        {
            activeSession = MainActivity.clients.get(i);
            if(activeSession.videoView != null && activeSession.videoView.getTag() != null && ((LevelHolder)activeSession.videoView.getTag()).index == ((LevelHolder)activeView.getTag()).index )
            {
                break;
            }
            activeSession = null;
        }
        parent = (ViewGroup) activeView.getParent();
        // ViewDragHelper passes child positions here while searching for the view under a touch.
        // When a session matches, every query gets the active view's position, so that view is the
        // one tested; the passed position comes back only when nothing matches.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);

            if(activeSession != null) {
                if (activeSession.videoView != null && activeSession.videoView.getTag() != null && parent.getChildAt(i).getTag() != null && ((LevelHolder) activeSession.videoView.getTag()).index == ((LevelHolder) parent.getChildAt(i).getTag()).index) {
                    return i;
                }
            } else {
                // Without a matching session, the first child raised to level 100 by
                // TouchSelectListener is used.
                if(((LevelHolder)parent.getChildAt(i).getTag()).level == 100)
                {
                    return i;
                }
            }
        }
        return firstVisibleItem;
    }

    @Override
    public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        super.onViewPositionChanged(changedView, left, top, dx, dy);
        int index = mirror.views.indexOf(changedView);
        mirror.previewViews.get(index).setX(left);
        mirror.previewViews.get(index).setY(top);
        mirror.borderViews.get(index).setX(left - mirror.getHandleSize() / 2.0F);
        mirror.borderViews.get(index).setY(top - mirror.labelViews.get(index).getHeight() - mirror.getHandleSize() / 2.0F);
        mirror.labelViews.get(index).setX(left);
        mirror.labelViews.get(index).setY(top - mirror.labelViews.get(index).getHeight());
        // The badge is hidden for the move, and the flag tells onViewReleased to restore it.
        if (mirror.badgeViews.get(index).getVisibility() == View.VISIBLE) {
            mirror.badgeViews.get(index).setVisibility(View.INVISIBLE);
            badgeHidden = true;
        }
        // The other clients' preview, label and border are re-pinned to their video views so they
        // stay aligned while this view moves.
        for(int i=0; i < MainActivity.clients.size();i++)
        {
            ClientSession client = MainActivity.clients.get(i);
            if(client.videoView != null && client.videoView.getTag() != null &&
                    ((LevelHolder)client.videoView.getTag()).index != ((LevelHolder)this.mirror.views.get(index).getTag()).index)
            {
                int x = (int)client.videoView.getX();
                int y = (int)client.videoView.getY();
                client.preview.setX(x);
                client.preview.setY(y);
                client.labelView.setX(x);
                client.labelView.setY(y - client.labelView.getHeight());
                client.borderView.setX(x - mirror.getHandleSize() / 2.0F);
                client.borderView.setY(y - client.labelView.getHeight() - mirror.getHandleSize() / 2.0F);
            }
        }
    }
}
