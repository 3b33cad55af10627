/*
 * Draws the station picker list. Entries flagged as titles become letter header bars and the rest
 * become station rows. setTheView fills the row layout, reusing a cached holder on recycled rows,
 * and marks the station named by the hosting Activity's "selectCityName" intent extra.
 */
package com.welnelio.highrail.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnelio.highrail.R;
import com.welnelio.highrail.model.Station;

import java.util.ArrayList;

public class StationListAdapter extends LetterListAdapter{

	/**
	 * This is the class's own field, separate from the one in LetterListAdapter. The constructor
	 * and setTheView both use this one.
	 */
	private Activity mActivity;
	
	public StationListAdapter() {
		
	}
	
	public StationListAdapter(Activity activity,ArrayList<Station> citylist) {
		mCitylist = citylist;
		mActivity = activity;
	}
	
	@Override
	public View setTheView(int index, View view, ViewGroup parent) {

		boolean isTitle = mCitylist.get(index).isTitle();
		
		viewHolder vh;
		if (view == null) {
			vh = new viewHolder();
			view = mActivity.getLayoutInflater().inflate(R.layout.city_list_item, null);
			vh.selectedImage = (ImageView) view.findViewById(R.id.selected_item);
			vh.cityText = (TextView) view.findViewById(R.id.city_info);
			vh.cityLay = (RelativeLayout) view.findViewById(R.id.city_list_item_lay);
			vh.cityLay2 = (LinearLayout) view.findViewById(R.id.city_list_item_lay2);
			view.setTag(vh);
		} else {
			vh = (viewHolder) view.getTag();
		}
		
		// Both branches set height, padding, colors, background and the mark's visibility, because
		// a recycled view may come from the other kind of row. Heights are raw pixel values: 40
		// for headers and 55 for stations.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.cityLay.getLayoutParams();

		if (isTitle) { // title item
			lp.height = 40;
			vh.cityLay.setLayoutParams(lp);
			vh.selectedImage.setVisibility(View.GONE);
			vh.cityText.setTextColor(Color.WHITE);
			vh.cityText.setTextSize(16);
			vh.cityLay2.setBackgroundResource(R.drawable.blue_bar);
			vh.cityText.setPadding(15, 3, 0, 0);
			String firstLetter = mCitylist.get(index).getFirst_letter();
			vh.cityText.setText(firstLetter);
		} else { // city item
			lp.height = 55;
			vh.cityLay.setLayoutParams(lp);
			vh.selectedImage.setVisibility(View.INVISIBLE);
			vh.cityText.setTextColor(Color.BLACK);
			vh.cityText.setTextSize(18);
			vh.cityText.setPadding(0, 0, 0, 0);
			vh.cityLay2.setBackgroundResource(R.drawable.color_list_selector);
			String cityName = mCitylist.get(index).getStation();
			vh.cityText.setText(cityName);
			// The mark is shown only when the extra is non-empty and exactly matches the name.
			// Every other station row keeps the INVISIBLE state set above.
			String selectCityName = mActivity.getIntent().getStringExtra("selectCityName");
			if(selectCityName!=null && ! "".equals(selectCityName)){
				if(selectCityName.equals(cityName)){
					vh.selectedImage.setVisibility(View.VISIBLE);
				}
			}
		}

		return view;
	}
	
	class viewHolder {
		TextView cityText;
		ImageView selectedImage;
		RelativeLayout cityLay;
		LinearLayout cityLay2;
	}

}
