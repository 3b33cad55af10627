/*
 * Draws a row of outlined circles, one per ViewFlow page, and a filled circle that slides with the
 * flow's horizontal scroll. The flow reports scroll and page-switch events, and each one triggers
 * a redraw.
 */
package com.welnelio.highrail.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页指示：每页一个圆圈，当前位置为实心圆
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow viewFlow;
	private int currentScroll = 0;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * context.getResources().getDisplayMetrics().density;
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFFFFFFFF);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
	}

	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		invalidate();
	}

	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		invalidate();
	}

	public void onSwitched(View view, int position) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
		float step = 4 * radius;
		// Centers the row; e.g. 3 pages, radius 4 and width 100 give step 16 and left = (100 - 32)
		// / 2 = 34, so the centers sit at 34, 50 and 66.
		float left = (getWidth() - (count - 1) * step) / 2;
		float y = getHeight() / 2;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, y, radius, mPaintStroke);
		}
		if (count > 0 && viewFlow.getWidth() > 0) {
			// scroll divided by the flow's width is the fractional page, so half a page of scroll
			// puts the dot halfway between two circles; the width check avoids dividing by zero
			// before layout.
			canvas.drawCircle(left + step * currentScroll / viewFlow.getWidth(), y, radius, mPaintFill);
		}
	}
}
