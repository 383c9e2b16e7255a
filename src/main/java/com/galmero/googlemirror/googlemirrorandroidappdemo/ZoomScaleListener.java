/*
 * Handles pinch gestures on the active view of a MirrorLayout. On each scale event whose focus
 * lies inside the active TextureView, it clamps the factor, resizes that view, and resizes and
 * repositions its preview, label and border overlays. Then it moves the overlays of every other
 * client back onto their video views. It works on shared panel state: activeIndex, the parallel
 * lists views, previewViews, labelViews, borderViews and scales, which are all indexed by
 * activeIndex, the panel's mMatrix, and the static MainActivity.clients list.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.widget.FrameLayout;

final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private MirrorLayout panel;

    ZoomScaleListener(MirrorLayout aPanel) {
        this.panel = aPanel;
    }

    // Always accept the start of a scale gesture
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale events.
        return true;
    }

    // onScale adjusts the scale of the active layout
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        TextureView texture = (TextureView) panel.views.get(panel.activeIndex);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.views.get(panel.activeIndex).getLayoutParams();
        int x = (int) texture.getX();
        int y = (int) texture.getY();
        int width = texture.getWidth();
        int height = texture.getHeight();

        /* Scale only when the focus lies inside the active view */
        if (focusX < x || focusX > x + width || focusY < y || focusY > y + height) {
            // Returning false marks the event as unhandled, so ScaleGestureDetector keeps
            // accumulating the factor until an event inside the view is handled.
            return false;
        }

        // getScaleFactor is the change since the last handled event, clamped here to 0.5–2.0 (2.6
        // becomes 2.0 and 0.3 becomes 0.5), and it multiplies the current size, so steps compound.
        float scaleFactor = Math.max(0.5f, Math.min(detector.getScaleFactor(), 2.0f));
        panel.scales.set(panel.activeIndex, scaleFactor);
        // After the reset, the matrix holds only this step's scale about the focus point.
        this.panel.mMatrix.reset();
        this.panel.mMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        // For example, a 400x300 view with factor 1.1 becomes 440x330.
        float currWidth = texture.getWidth() * scaleFactor;
        float currHeight = texture.getHeight() * scaleFactor;

        SizeHolder size = new SizeHolder();
        size.width = (int) currWidth;
        size.height = (int) currHeight;

        // The ratio is taken from the view itself, so an already matching size like 440x330 is
        // left as is; only int truncation can make one side shrink.
        PreviewView.fitToBounds(texture.getWidth(), texture.getHeight(), size);
        currWidth = size.width;
        currHeight = size.height;

        // Apply the new size to the view, its label and its border
        params.width = (int) currWidth;
        params.height = (int) currHeight;
        // The left and top margins keep the current position, and the right and bottom margins
        // receive the new width and height.
        params.setMargins(x, y, params.width, params.height);
        texture.setLayoutParams(params);
        // The same LayoutParams object is passed to the preview view, so both views share one
        // instance.
        panel.previewViews.get(panel.activeIndex).setLayoutParams(params);
        // The label takes the new width and sits directly above the view, one label height up.
        FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) panel.labelViews.get(panel.activeIndex).getLayoutParams();
        labelParams.width = params.width;
        panel.labelViews.get(panel.activeIndex).setX(x);
        panel.labelViews.get(panel.activeIndex).setY(y - panel.labelViews.get(panel.activeIndex).getHeight());
        panel.labelViews.get(panel.activeIndex).setLayoutParams(labelParams);
        labelParams = (FrameLayout.LayoutParams) panel.borderViews.get(panel.activeIndex).getLayoutParams();
        // The border spans the view plus one handle size, and its height also covers the label;
        // with handle 20, label 40 and a 440x330 view, it is 460x390 at (x-10, y-50).
        labelParams.width = params.width + panel.getHandleSize();
        labelParams.height = panel.labelViews.get(panel.activeIndex).getHeight() + params.height + panel.getHandleSize();
        panel.borderViews.get(panel.activeIndex).setX(texture.getX() - panel.getHandleSize() / 2.0f);
        panel.borderViews.get(panel.activeIndex).setY(texture.getY() - panel.labelViews.get(panel.activeIndex).getHeight() - panel.getHandleSize() / 2.0f);
        panel.borderViews.get(panel.activeIndex).setLayoutParams(labelParams);

        // Realign the overlays of all other clients with their views
        for (int i = 0; i < MainActivity.clients.size(); i++) {
            ClientSession client = MainActivity.clients.get(i);
            if (!(client.videoView == null || client.videoView.getTag() == null)) {
                if (((LevelHolder) client.videoView.getTag()).index != ((LevelHolder) texture.getTag()).index) {
                    x = (int) client.videoView.getX();
                    y = (int) client.videoView.getY();
                    client.preview.setX(x);
                    client.preview.setY(y);
                    client.labelView.setX(x);
                    client.labelView.setY(y - client.labelView.getHeight());
                    client.borderView.setX(x - panel.getHandleSize() / 2.0f);
                    client.borderView.setY(y - client.labelView.getHeight() - panel.getHandleSize() / 2.0f);
                }
            }
        }
        // Returning true marks the event handled, so the next factor is measured from this point.
        return true;
    }

    // Called when scaling ends
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Nothing is reset at the end of a gesture; the last sizes and scale stay in place.
        Log.d("scale end", "");
    }
}
