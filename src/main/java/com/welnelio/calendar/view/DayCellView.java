/*
 * A focusable calendar cell that paints one day number on a colored rectangle and reports clicks
 * from touch, D-pad center or Enter through OnItemClick. setData stores the date and decides
 * whether the day counts as active. Selection, focus and touch state pick the background. Each
 * state change calls invalidate so onDraw repaints. Colors and font size come from DayViewStyle.
 */
package com.welnelio.calendar.view;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 日历中的一天
 */
public class DayCellView extends View {
	public interface OnItemClick {
		void OnClick(DayCellView item);
	}

	private final Paint pt = new Paint();
	private final RectF rect = new RectF();
	private OnItemClick itemClick = null;
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private boolean bSelected = false;
	private boolean bIsActiveMonth = false;
	private boolean bToday = false;
	private boolean bTouchedDown = false;

	/**
	 * The column index is stored as the view's tag so callers can read it back.
	 */
	public DayCellView(Context context, int iWidth, int iHeight, int column) {
		super(context);
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		setTag(column);
	}

	@Override
	public void setSelected(boolean bEnable) {
		if (bSelected != bEnable) {
			bSelected = bEnable;
			invalidate();
		}
	}

	/**
	 * @param bFutureMonth 不是本月今天以前的日子
	 * @param iActiveMonth 当前显示的月份
	 */
	public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bFutureMonth, int iActiveMonth) {
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		this.bToday = bToday;
		// A day is active only when its month equals the shown month and bFutureMonth is true, so
		// a spill-over day from a neighbouring month stays inactive whatever bFutureMonth says.
		bIsActiveMonth = iDateMonth == iActiveMonth && bFutureMonth;
		invalidate();
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * clear() zeroes the time-of-day fields instead of keeping the current time; the stored month
	 * goes straight to Calendar.set, which expects a zero-based month.
	 */
	public Calendar getDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(iDateYear, iDateMonth, iDateDay);
		return calendar;
	}

	/**
	 * A pressed cell counts as focused, so it is highlighted during touch even without real focus.
	 */
	public boolean IsViewFocused() {
		return isFocused() || bTouchedDown;
	}

	private void doItemClick() {
		if (itemClick != null) {
			itemClick.OnClick(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			doItemClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bTouchedDown = true;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			bTouchedDown = false;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			bTouchedDown = false;
			invalidate();
			doItemClick();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		// Shrinks the rectangle by one pixel per side, leaving a margin between neighbouring
		// cells.
		rect.inset(1, 1);
		boolean bFocused = IsViewFocused();
		// Selection takes priority over focus when both hold, and active and inactive days each
		// have their own pair of colors.
		if (bSelected || bFocused) {
			if (bIsActiveMonth) {
				pt.setColor(bSelected ? DayViewStyle.iColorBkgActiveSelected : DayViewStyle.iColorBkgActiveFocused);
			} else {
				pt.setColor(bSelected ? DayViewStyle.iColorBkgInvalidSelected : DayViewStyle.iColorBkgInvalidFocused);
			}
		} else {
			pt.setColor(DayViewStyle.getColorBkg(bIsActiveMonth));
		}
		canvas.drawRect(rect, pt);

		pt.setAntiAlias(true);
		pt.setTextSize(DayViewStyle.dip2px(getContext(), DayViewStyle.iDayHeaderFontSize + 6));
		pt.setFakeBoldText(bToday);
		pt.setColor(DayViewStyle.getColorText(bToday, bIsActiveMonth));
		String day = Integer.toString(iDateDay);
		float x = rect.left + (rect.width() - pt.measureText(day)) / 2;
		// ascent is negative, so this centers the glyphs vertically; e.g. height 40, ascent -15
		// and descent 4 give y = top + (40 + 15 - 4) / 2 = top + 25.5.
		float y = rect.top + (rect.height() - pt.ascent() - pt.descent()) / 2;
		canvas.drawText(day, x, y, pt);
	}
}
