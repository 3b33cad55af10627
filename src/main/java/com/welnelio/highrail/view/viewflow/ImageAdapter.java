/*
 * Adapter over an array of drawable resource ids, each shown in an ImageView inflated from
 * image_item; an item is its resource id and its item id is its position.
 */
package com.welnelio.highrail.view.viewflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welnelio.highrail.R;

/**
 * 帮助页面的图片adapter
 */
public class ImageAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final int[] ids;

	public ImageAdapter(Context context, int[] ids) {
		mInflater = LayoutInflater.from(context);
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
		// Reuses a recycled view when one is given; the layout's root must be an ImageView or the
		// cast fails.
		ImageView view = (ImageView) (convertView == null
				? mInflater.inflate(R.layout.image_item, parent, false) : convertView);
		view.setImageResource(ids[position]);
		return view;
	}
}
