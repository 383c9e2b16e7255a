/*
 * A view that outlines its full bounds with a 10-pixel stroke in the offWhite colour resource,
 * using a paint built once in the constructor.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class BorderView extends View
{
	private int strokeWidth = 10;
	private Paint paint;

	public BorderView(Context context)
	{
		super(context);

		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.offWhite));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		RectF border = new RectF();
		// The stroke is centred on these edges, so only its inner 5 pixels fall inside the view.
		border.set(0, 0, getWidth(), getHeight());
		canvas.drawRect(border, paint);
	}
}
