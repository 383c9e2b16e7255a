package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/* PreviewView draws a GIF from the assets, a bitmap and up to three text lines */
public final class PreviewView extends View {
    Bitmap bitmap = null;
    TextureView anchorView;
    Movie movie = null;
    String line2 = null;
    String line3 = null;
    String line4 = null;
    String line5 = null;
    String line1 = null;
    int type = 0;
    private Context context;
    private String assetName = null;
    private long startTime = 0;

    // Constructor
    public PreviewView(Context context) {
        super(context);
        setFocusable(true);
        this.context = context;
    }

    /**
     * Loads the GIF asset named <var>assetName</var> unless it is already loaded.
     *
     * @param assetName The path of the asset to load.
     */
    public void loadAsset(String assetName) {
        // Asking again for the same asset name keeps the current movie and restarts nothing.
        if (this.assetName != null && this.assetName.compareTo(assetName) == 0) {
            return;
        }
        this.assetName = assetName;
        // Locks on this view, as onDraw does, so the movie is never swapped mid-draw.
        synchronized (this) {
            InputStream is = null;
            try {
                is = context.getAssets().open(assetName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            movie = Movie.decodeStream(is);
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set frame type for previewing different kind of scaling modes.
     *
     * @param type of the frame to preview
     */
    public void setType(int type) {
        this.type = type;
        // Only type 2 asks for a redraw at once. Other types show on the next draw.
        if (this.type == 2) {
            invalidate();
        }
    }

    /**
     * FitsToBounds shrinks the given size so that it takes the aspect ratio
     * of [boundsWidth, boundHeight].
     *
     * @param boundsWidth  width giving the aspect ratio
     * @param boundHeight  height giving the aspect ratio
     * @param sizeProvider size that is adjusted in place
     */
    public static void fitToBounds(int boundsWidth, int boundHeight, SizeHolder sizeProvider) {

        // Nothing to adjust when both the ratio and the size are square
        if (boundHeight == boundsWidth && sizeProvider.width == sizeProvider.height)
            return;

        double sizeWidth = sizeProvider.width;
        double sizeHeight = sizeProvider.height;
        // dX is the target ratio and dY the current one. Only one side ever shrinks, so the size
        // never grows. For 1920x1080 bounds and an 800x800 size, the height becomes 800/1920*1080
        // = 450. For 1080x1920 bounds, the width becomes 450.
        double dX = ((double) boundsWidth) / ((double) boundHeight);
        double dY = sizeWidth / sizeHeight;
        if (dX > dY) {
            sizeProvider.height = (int) ((sizeWidth / ((double) boundsWidth)) * ((double) boundHeight));
        } else if (dX < dY) {
            sizeProvider.width = (int) ((sizeHeight / ((double) boundHeight)) * ((double) boundsWidth));
        }

    }

    // Basic OnDraw Method which is responsible for drawing On Canvas (View)
    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            // Follow the position of the anchor TextureView
            if (anchorView != null) {
                // The view follows the anchor's position each time it draws.
                setX(anchorView.getX());
                setY(anchorView.getY());
            }

            if (movie != null) {
                long now = SystemClock.uptimeMillis();
                if (startTime == 0) startTime = now;
                int dur = movie.duration();
                // A zero duration is treated as 1000 ms so the modulo below never divides by zero.
                if (dur == 0) dur = 1000;
                // Loops the animation. For example, 2500 ms elapsed with a 1000 ms duration plays
                // frame time 500.
                int relTime = (int) ((now - startTime) % dur);
                movie.setTime(relTime);

                // The loading GIF is drawn centred and clears the bitmap and text, so nothing else
                // is drawn over it.
                if (assetName.compareTo("loading_play.gif") == 0) {
                    int startX = canvas.getWidth() / 2 - movie.width() / 2;
                    int startY = canvas.getHeight() / 2 - movie.height() / 2;
                    movie.draw(canvas, startX, startY);
                    bitmap = null;
                    line1 = null;
                    line2 = null;
                    line3 = null;
                    line4 = null;
                    line5 = null;

                }
                // Requests another frame for as long as a movie is set, which keeps the animation
                // running.
                invalidate();
            }

            int startX = 0;
            int startY = 0;
            // Please Draw Image Inside a Rectangle Passed From FitToBounds (to maintain Aspect Ratio and size according to Dimension)
            Rect rect = new Rect();
            if (bitmap != null && type == 2) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                SizeHolder size = new SizeHolder();
                size.width = width;
                size.height = height;
                fitToBounds(bitmap.getWidth(), bitmap.getHeight(), size);
                // fitToBounds only shrinks, so this normally holds. Otherwise the rect starts at
                // 0,0.
                if (size.width <= width && size.height <= height) {
                    startX = canvas.getWidth() / 2 - size.width / 2;
                    startY = canvas.getHeight() / 2 - size.height / 2;
                }
                rect.left = startX;
                rect.top = startY;
                rect.right = startX + size.width;
                rect.bottom = startY + size.height;
                canvas.drawBitmap(bitmap, null, rect, null);
            } else if (bitmap != null && type == 3) {

                /* Half-size bitmap centred on a gradient background */
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                SizeHolder size = new SizeHolder();
                // Type 3 fits the bitmap into half the canvas, centred.
                size.width = width >> 1;
                size.height = height >> 1;
                fitToBounds(bitmap.getWidth(), bitmap.getHeight(), size);
                if (size.width <= width && size.height <= height) {
                    startX = canvas.getWidth() / 2 - size.width / 2;
                    startY = canvas.getHeight() / 2 - size.height / 2;
                }
                rect.left = startX;
                rect.top = startY;
                rect.right = startX + size.width;
                rect.bottom = startY + size.height;
                LinearGradient vGradient = new LinearGradient(
                        0, 0, 0, (height),
                        Color.DKGRAY, Color.WHITE, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(vGradient);

                // The background is inset 4 px on the left, right and bottom.
                RectF r2 = new RectF(4, 0, width - 4, height - 4);
                canvas.drawRect(r2, paint);
                canvas.drawBitmap(bitmap, null, rect, null);

            }
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(30);
            // Baselines are 30 px apart, matching the 30 px text size.
            if (line1 != null)
                canvas.drawText(line1, 10, 50, paint);
            if (line2 != null)
                canvas.drawText(line2, 10, 80, paint);
            if (line3 != null)
                canvas.drawText(line3, 10, 110, paint);

        }
    }
}
