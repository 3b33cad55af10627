/*
 * Renders a list of maps, each holding an AppIcon Drawable and an AppLabel text, as icon-and-label
 * rows for a chooser list.
 */
package com.welnelio.shareModule.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.shareModule.R;

import java.util.HashMap;
import java.util.List;

public class CreateChooserAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private List<HashMap<String, Object>> mChooserList;
	private int mResource = R.layout.comm_module_chooser_list_item;
	private Context mContext;

	public CreateChooserAdapter(Context context,
			List<HashMap<String, Object>> chooserList) {
		// Resource id 0 is passed to ArrayAdapter because getView below inflates mResource itself.
		super(context, 0, chooserList);
		mChooserList = chooserList;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// A new row is inflated on every call; convertView is ignored and the row is not attached
		// to a parent.
		final View view = inflater.inflate(mResource, null);

		final ImageView imgAppIcon = (ImageView) view
				.findViewById(R.id.imgIcon);
		final TextView tvAppLabel = (TextView) view.findViewById(R.id.tvLabel);

		// A position past the end of the list, or a null map, leaves the row with the layout's
		// default icon and text.
		if (mChooserList.size() > position) {
			HashMap<String, Object> share = mChooserList.get(position);

			if (null != share) {
				imgAppIcon.setImageDrawable((Drawable) share.get("AppIcon"));
				tvAppLabel.setText((CharSequence) share.get("AppLabel"));
			}
		}
		return view;
	}

}
