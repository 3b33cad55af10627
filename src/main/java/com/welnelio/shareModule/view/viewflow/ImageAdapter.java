/*
 * Adapter over an array of ids that asks the owning HelpViewFlowActivity for every page view, so
 * building and recycling views is up to that activity; the array sets only the count and item
 * values.
 */
package com.welnelio.shareModule.view.viewflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnelio.shareModule.HelpViewFlowActivity;

/**
 * 帮助页面的图片adapter，每页的视图由HelpViewFlowActivity.getAdapterView生成
 */
public class ImageAdapter extends BaseAdapter {
	private final HelpViewFlowActivity mActivity;
	private final int[] ids;

	public ImageAdapter(HelpViewFlowActivity activity, int[] ids) {
		mActivity = activity;
		this.ids = ids;
	}

	public int getCount() {
		return ids.length;
	}

	public Object getItem(int position) {
		return ids[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return mActivity.getAdapterView(position, convertView, parent);
	}
}
