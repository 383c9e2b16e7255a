/*
 * Lays out the mirrored client views in a FrameLayout and routes touches among them. A
 * ViewDragHelper moves the main views, and the active view's own gesture and scale detectors
 * receive every touch event. registerView() files each child into a parallel list by its tag; for
 * main views it also adds matching detectors and the touch and layout listeners. activeIndex, set
 * by TouchSelectListener, chooses which detectors get events and which view DragCallback works on.
 * showOptionsDialog() opens the eject and audio dialog for the client shown in a given main view.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts up to ten movable views, each with a label, badge, preview and border. Each is found by
 * its LevelHolder index range, and the index within the range is its position in every list.
 */
public final class MirrorLayout extends FrameLayout {
    private android.support.v4.widget.ViewDragHelper dragHelper;
    List<View> views;
    List<TextView> labelViews;
    List<ImageView> badgeViews;
    List<PreviewView> previewViews;
    List<BorderView> borderViews;
    private List<ScaleGestureDetector> scaleDetectors;
    private List<GestureDetector> gestureDetectors;
    private MainActivity activity;
    /**
     * Number of pixels of a dragged view that must stay inside the layout, used by DragCallback's
     * clamps.
     */
    final int MARGIN = 150;
    Context mContext;
    List<Float> scales;
    /**
     * Event time of the last touch TouchSelectListener acted on; 0 means there has been none yet.
     */
    public long lastTouchTime = 0;
    private long lastEventTime = 0;
    private int counter = 0;
    Matrix mMatrix = new Matrix();
    StreamListener streamListener;
    SurfaceSizer surfaceSizer;
    int activeIndex = 0;

    public MirrorLayout(Context context,MainActivity activity) {
        super(context);
        this.mContext = context;
        this.activity = activity;
        this.views = new ArrayList<>();
        this.labelViews = new ArrayList<>();
        this.badgeViews = new ArrayList<>();
        this.previewViews = new ArrayList<>();
        this.borderViews = new ArrayList<>();
        this.scaleDetectors = new ArrayList<>();
        this.gestureDetectors = new ArrayList<>();

        this.scales = new ArrayList<>(Arrays.asList(new Float[] { Float.valueOf(1.0F), Float.valueOf(1.0F), Float.valueOf(1.0F), Float.valueOf(1.0F)}));
        // A sensitivity of 1.0 keeps the helper's normal touch slop.
        this.dragHelper = android.support.v4.widget.ViewDragHelper.create(this, 1.0F, new DragCallback(this));
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int i = event.getActionMasked();
        // Once the helper starts a drag, it takes the rest of the gesture from the children. A
        // cancel resets its state; otherwise events pass through to the children.
        if (this.dragHelper.shouldInterceptTouchEvent(event)) return true;
        switch (i) {
            case MotionEvent.ACTION_CANCEL:
                this.dragHelper.cancel();
                return false;
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        this.dragHelper.processTouchEvent(event);
        // Both detector lists have entries only at the indices of registered main views, so
        // activeIndex must name one of them.
        this.gestureDetectors.get(this.activeIndex).onTouchEvent(event);
        this.scaleDetectors.get(this.activeIndex).onTouchEvent(event);
        // Keeps the overlay, label and border of every inactive client pinned to its video view.
        // The label and border sit one label height above it.
        for(int i=0; i < MainActivity.clients.size();i++)
        {
            ClientSession client = MainActivity.clients.get(i);
            if(client.videoView != null && client.videoView.getTag() != null &&
                    ((LevelHolder)client.videoView.getTag()).index != ((LevelHolder)this.views.get(this.activeIndex).getTag()).index)
            {
                int x = (int)client.videoView.getX();
                int y = (int)client.videoView.getY();
                client.preview.setX(x);
                client.preview.setY(y);
                client.labelView.setX(x);
                client.labelView.setY(y - client.labelView.getHeight());
                client.borderView.setX(x);
                client.borderView.setY(y - client.labelView.getHeight());
            }
        }
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    /**
     * Tag 0-9 is a main view, 10-19 a label, 30-39 a badge, 40-49 a preview and 50-59 a border.
     * The offset within the range is used as the list index. Because add(index, ...) needs index
     * <= size, views of each kind must be registered in ascending order with no gaps.
     */
    public final void registerView(View paramView) {
        // Any index outside 10 to 59, negatives included, is treated as a main view.
        int i = ((LevelHolder)paramView.getTag()).index;
        if ((i > 9) && (i <= 19)) {
            this.labelViews.add(i - 10, (TextView)paramView);
        } else if ((i > 19) && (i <= 29)) {
            // views tagged 20-29 are not tracked
        } else if ((i > 29) && (i <= 39)) {
            this.badgeViews.add(i - 30, (ImageView)paramView);
        } else if ((i > 39) && (i <= 49)) {
            this.previewViews.add(i - 40, (PreviewView)paramView);
        } else if ((i > 49) && (i <= 59)) {
            this.borderViews.add(i - 50, (BorderView)paramView);
        } else {
            this.views.add(i, paramView);
            // The detectors are added at the same index, which keeps both detector lists parallel
            // to views.
            this.scaleDetectors.add(i, new ScaleGestureDetector(this.mContext, new ZoomScaleListener(this)));
            this.gestureDetectors.add(i, new GestureDetector(this.mContext, new LongPressListener(this)));
            // Registering a main view makes view 0 active again.
            this.activeIndex = 0;
            paramView.setOnTouchListener(new TouchSelectListener(this));
            paramView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        }
    }

    static void showOptionsDialog(MirrorLayout layout, int index) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(layout.mContext, R.style.AlertDialogStyle);
        View dialogView = LayoutInflater.from(layout.mContext).inflate(R.layout.options_alert_dialog, null);
        builder.setView(dialogView);
        TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title_B);
        ImageButton ejectButton = (ImageButton) dialogView.findViewById(R.id.table_row1_bt_eject);
        ImageButton audioButton = (ImageButton) dialogView.findViewById(R.id.table_row2_bt_audio);
        // Only the first client whose video view carries the tag index of views[index] gets a
        // dialog; with no match, nothing is shown.
        for (ClientSession client : MainActivity.getClients()) {
            if (client.videoView != null && client.videoView.getTag() != null
                    && ((LevelHolder) layout.views.get(index).getTag()).index == ((LevelHolder) client.videoView.getTag()).index) {
                String deviceName = client.deviceName;
                boolean audioEnabled = client.audioOn;
                titleView.setText(deviceName);
                if (audioEnabled) {
                    audioButton.setImageResource(R.drawable.ic_volume_up_white_36dp);
                } else {
                    audioButton.setImageResource(R.drawable.ic_volume_off_white_36dp);
                }
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogShowListener(layout, dialog));
                ejectButton.setOnClickListener(new DeviceSelectListener(layout, index, dialog));
                // The audio state goes to the toggle listener inside a one-element array, which
                // both sides share by reference.
                boolean[] audioState = {audioEnabled};
                audioButton.setOnClickListener(new VolumeToggleListener(layout, audioState, audioButton, index, dialog));
                dialog.show();
                return;
            }
        }
    }

    /**
     * Size of the border's handles; the border is grown by it and offset by half of it.
     */
    final int getHandleSize() {
        return 0;
    }
}
