/*
 * Draws a button face: a uniform background fill, then a left- or right-pointing chevron of two
 * round-capped lines that switches to the active color while pressed or focused. One Paint is
 * shared by both steps, so the background must be drawn first and its shader cleared before the
 * arrow's stroke and color apply.
 */
package com.welnelio.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

public class SymbolButton extends View {
	public enum symbol {
		arrowLeft, arrowRight
	}

	private final int iColorArrow = DayViewStyle.iColorTextToday;
	private final int iColorArrowActive = 0xffff7400;
	private Paint paint = new Paint();
	private RectF rect = new RectF();
	/**
	 * rectDraw holds the full view bounds on each draw; rect is a reused inset copy for the arrow,
	 * so drawing allocates no rectangles.
	 */
	private RectF rectDraw = new RectF();
	private Context mContext;

	private symbol symbolType;

	public SymbolButton(Context context, symbol symbolType) {
		super(context);
		mContext = context;
		this.symbolType = symbolType;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rectDraw.set(0, 0, getWidth(), getHeight());
		drawBound(canvas);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5);
		paint.setColor(iColorArrow);
		if (isPressed() || isFocused())
			paint.setColor(iColorArrowActive);
		drawArrow(canvas);
	}

	/**
	 * Both gradient stops are the same color, so the fill is uniform; the shader is removed
	 * afterwards so the arrow lines use the plain paint color.
	 */
	private void drawBound(Canvas canvas) {
		LinearGradient lGradBkg = new LinearGradient(rectDraw.left, 0,
				rectDraw.right, 0, DayViewStyle.iColorBkgTopLayout,
				DayViewStyle.iColorBkgTopLayout, Shader.TileMode.CLAMP);
		if (lGradBkg != null) {
			paint.setShader(lGradBkg);
			canvas.drawRect(rectDraw, paint);
		}
		paint.setShader(null);
	}

	private void drawArrow(Canvas canvas) {
		// Insets 10 dp horizontally and 3 dp vertically; at density 1 in a 100 px wide view the
		// right tip sits at x 90 and the tails 14 dp back at x 76, reaching rect.top and
		// rect.bottom.
		rect.set(rectDraw.left, rectDraw.top, rectDraw.right, rectDraw.bottom);
		rect.inset(DayViewStyle.dip2px(mContext, 10), DayViewStyle.dip2px(
				mContext, 3));

		if (symbolType == symbol.arrowRight) {
			canvas.drawLine(rect.right, rect.centerY(), rect.right
					- DayViewStyle.dip2px(this.mContext, 14), rect.top, paint);
			canvas.drawLine(rect.right, rect.centerY(), rect.right
					- DayViewStyle.dip2px(this.mContext, 14), rect.bottom,
					paint);
		}

		if (symbolType == symbol.arrowLeft) {
			canvas.drawLine(rect.left, rect.centerY(), rect.left
					+ DayViewStyle.dip2px(this.mContext, 14), rect.top, paint);
			canvas.drawLine(rect.left, rect.centerY(), rect.left
					+ DayViewStyle.dip2px(this.mContext, 14), rect.bottom,
					paint);
		}
	}
}
