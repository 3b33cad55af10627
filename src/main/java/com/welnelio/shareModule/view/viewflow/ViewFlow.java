/*
 * Horizontal pager: each adapter item becomes a full-width child placed side by side, and the
 * group scrolls so that one child fills the view. Drags scroll freely within bounds. On release a
 * fling or the nearest page picks the target for snapToScreen, which calls onSwitched only when
 * the page changes. setAdapter must run before paging, since it adds the children.
 */
package com.welnelio.shareModule.view.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 横向滑动翻页的视图组，每页为adapter的一项
 */
public class ViewFlow extends ViewGroup {
	private static final int SNAP_VELOCITY = 1000;

	/** 页面切换的回调 */
	public static interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public Adapter mAdapter;
	private int mCurrentScreen;
	private float mLastMotionX;
	private boolean mDragging;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		// All pages are created at once with no recycling, and the position goes back to the first
		// page.
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		mCurrentScreen = 0;
		scrollTo(0, 0);
		requestLayout();
	}

	public int getViewsCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/** 切换到第whichScreen页 */
	public void snapToScreen(int whichScreen) {
		// Clamps the target to an existing page; with no children it becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(whichScreen * getWidth(), 0);
		if (whichScreen != mCurrentScreen) {
			mCurrentScreen = whichScreen;
			onSwitched(getChildAt(whichScreen), whichScreen);
		}
	}

	/** 翻页之后调用，子类覆盖 */
	protected void onSwitched(View view, int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is measured with the parent's own specs, so every page gets the flow's
			// full size.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans x from i*width to (i+1)*width, e.g. with width 480 page 2 starts at
			// 960; the scroll is then restored so a resize keeps the current page in view.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(mCurrentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
			mDragging = true;
		}
		// The gesture is taken from the children only after horizontal movement passes the touch
		// slop, so taps still reach the pages.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			int scrollX = (int) (getScrollX() + mLastMotionX - x);
			// Content moves with the finger, and scrolling is clamped to between 0 and (pages - 1)
			// * width.
			scrollTo(Math.max(0, Math.min(scrollX, max)), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A rightward fling faster than 1000 px/s goes back one page and a leftward one goes
			// forward; otherwise the nearest page wins, e.g. width 480 and scrollX 700 give (700 +
			// 240) / 480 = 1.
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else if (getWidth() > 0) {
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			// The tracker is released after each gesture and a new one is obtained on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
