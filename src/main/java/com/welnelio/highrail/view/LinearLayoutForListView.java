/*
 * Vertical layout that builds a view for every adapter row at once, with no recycling, and sends
 * row taps to its own OnItemClickListener.
 */
package com.welnelio.highrail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 代替ListView的LinearLayout(可放在ScrollView中)，显示adapter的所有行
 */
public class LinearLayoutForListView extends LinearLayout {
	public interface OnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position);
	}

	private OnItemClickListener onItemClickListener;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Each call rebuilds every row, so adapter changes show only after setAdapter is called
		// again.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View view = adapter.getView(i, null, this);
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The listener is read at tap time, so it may be set before or after
					// setAdapter.
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(LinearLayoutForListView.this, view, position);
					}
				}
			});
			addView(view);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
}
