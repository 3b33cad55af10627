/*
 * Extends the shared ViewFlow to pass page switches to HelpViewFlowActivity and both switches and
 * scroll changes to an optional FlowIndicator. init must be called to connect the activity; until
 * then switches reach only the indicator.
 */
package com.welnelio.highrail.view.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welnelio.highrail.HelpViewFlowActivity;

/**
 * 帮助页面的翻页视图：翻页时更新HelpViewFlowActivity的页码图标和按钮
 */
public class ViewFlow extends com.welnelio.shareModule.view.viewflow.ViewFlow {
	private HelpViewFlowActivity mActivity;
	private FlowIndicator mIndicator;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(HelpViewFlowActivity activity) {
		mActivity = activity;
		// 页面其余控件初始化之后再显示第一页的页码图标和按钮
		post(new Runnable() {
			public void run() {
				mActivity.changeBackGround(getCurrentScreen());
			}
		});
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// Registration runs both ways, so the indicator can read this flow's page count and width
		// when it draws.
		mIndicator.setViewFlow(this);
	}

	@Override
	protected void onSwitched(View view, int position) {
		super.onSwitched(view, position);
		if (mActivity != null) {
			mActivity.changeBackGround(position);
		}
		if (mIndicator != null) {
			mIndicator.onSwitched(view, position);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
