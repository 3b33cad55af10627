/*
 * Renders the stops of one train as table rows from maps keyed StationNo, Name, StartTime, ArrTime
 * and Distance. getView fills a recycled holder and alternates row backgrounds, using a separate
 * pair for the final row. A stop gets one color when its number falls between sn and en, and
 * another color otherwise.
 */
package com.welnelio.highrail.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnelio.highrail.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TrainDetailAdapter extends BaseAdapter {

	// 容器：放机车信息
	private ArrayList<HashMap<String, Object>> mList;

	private Activity mContext;
	/**
	 * Inclusive bounds on the stop number: a row gets the first color when sn <= StationNo <= en.
	 */
	private int sn, en;

	public TrainDetailAdapter(Activity context,
			ArrayList<HashMap<String, Object>> list, int sn, int en) {
		mContext = context;
		mList = list;
		this.sn = sn;
		this.en = en;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		HashMap<String, Object> map = mList.get(position);
		// Missing keys become empty strings, so a stop without StationNo shows blank and takes the
		// second color below.
		String id = (map.get("StationNo") == null ? "" : map.get("StationNo")
				.toString());
		String startTime = (map.get("StartTime") == null ? "" : map.get(
				"StartTime").toString());
		String endTime = (map.get("ArrTime") == null ? "" : map.get("ArrTime")
				.toString());
		String mileage = (map.get("Distance") == null ? "" : map.get(
				"Distance").toString());
		String startStation = (map.get("Name") == null ? "" : map.get("Name")
				.toString());

		holdView hv;
		if (convertView == null) {
			hv = new holdView();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.train_detail_item, null);
			hv.start_city = (TextView) convertView
					.findViewById(R.id.train_name);
			hv.start_city_time = (TextView) convertView
					.findViewById(R.id.train_deatil_starttime);
			hv.end_city_time = (TextView) convertView
					.findViewById(R.id.train_deatil_arrtime);
			hv.mileage = (TextView) convertView
					.findViewById(R.id.train_distance);
			hv.id = (TextView) convertView.findViewById(R.id.train_stationno);
			convertView.setTag(hv);
		} else {
			hv = (holdView) convertView.getTag();
		}
		// Parity picks between two backgrounds, and the last row uses the bottom pair. With 5
		// rows, positions 0 to 3 alternate table_m_1 and table_m_2, and position 4, being even,
		// gets table_buttom.
		if(position==mList.size()-1){
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.table_buttom);
			} else {
				convertView.setBackgroundResource(R.drawable.table_buttom_2);
			}
		}else{
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.table_m_1);
			} else {
				convertView.setBackgroundResource(R.drawable.table_m_2);
			}
		}
		
		hv.id.setText(id);
		hv.start_city.setText(startStation);
		hv.start_city_time.setText(startTime);
		hv.end_city_time.setText(endTime);
		hv.mileage.setText(mileage);
		int color;
		// The empty check comes first, so Integer.valueOf never sees an empty id. For sn 3 and en
		// 7, id "5" takes the first color and "8" the second. A non-numeric id throws
		// NumberFormatException.
		if(!id.equals("") && sn <= Integer.valueOf(id) && en>=Integer.valueOf(id)){
			color = 0xff295b0a;
		}else{
			color = 0xffbfbfbf;
		}
		hv.id.setTextColor(color);
		hv.start_city.setTextColor(color);
		hv.start_city_time.setTextColor(color);
		hv.end_city_time.setTextColor(color);
		hv.mileage.setTextColor(color);
		
		return convertView;
	}

	// 制作listadpter的View
	class holdView {
		TextView id;
		TextView start_city;
		TextView start_city_time;
		TextView end_city_time;
		TextView mileage;
	}

}
