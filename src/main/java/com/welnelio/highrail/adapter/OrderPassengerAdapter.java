/*
 * Binds a list of passenger maps to person_list_item rows for a list view, reusing recycled rows
 * through a view holder kept on each row's tag. Each map supplies the name, card number and card
 * type shown, and only the last row hides its divider.
 */
package com.welnelio.highrail.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnelio.highrail.R;

import java.util.ArrayList;
import java.util.Map;

public class OrderPassengerAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list by reference, so changes the caller
	 * makes to that list appear on the next redraw.
	 */
	private ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Activity mContext;

	public OrderPassengerAdapter(Activity c, ArrayList<Map<String, Object>> arr) {
		data = arr;
		mContext = c;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holdView hv;
		// A new row is inflated and its child views are looked up once, then cached on the row's
		// tag so that recycled rows skip the lookups.
		if(convertView == null){
			hv = new holdView();
			convertView = mContext.getLayoutInflater().inflate(R.layout.person_list_item, null);
			hv.name = (TextView)convertView.findViewById(R.id.person_item_name);
			hv.sex = (TextView)convertView.findViewById(R.id.person_item_sex);
			hv.type = (TextView)convertView.findViewById(R.id.person_item_cardType);
			hv.card = (TextView)convertView.findViewById(R.id.person_item_card);
			hv.divider = convertView.findViewById(R.id.person_item_divider);
			convertView.setTag(hv);
		} else {
			hv = (holdView)convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		// A missing key gives null and toString then throws, so every map must carry "name",
		// "card" and "cardType".
		hv.name.setText(map.get("name").toString());
		hv.card.setText(map.get("card").toString());
		hv.type.setText(map.get("cardType").toString());
		// Only the final row, for example index 2 of three, gets GONE; reused rows are set back to
		// VISIBLE so that a recycled former last row does not keep its divider hidden.
		if(position == data.size() - 1){
			hv.divider.setVisibility(View.GONE);
		} else {
			hv.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class holdView {
		TextView name;
		TextView sex;
		TextView type;
		TextView card;
		View divider;
	}

}
