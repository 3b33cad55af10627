/*
 * Renders search results as train rows from maps holding number, type, availability, stations,
 * times, cost time, mileage and station type codes. getView inflates a row only for new views,
 * caches lookups in a holderView tag, and then sets every text from the map. The availability text
 * picks the colors and whether the indicator views show. Each station type code picks the icon
 * beside its station.
 */
package com.welnelio.highrail.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.highrail.R;
import com.welnelio.highrail.util.TrainUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TrainListAdapter extends BaseAdapter {

	// 容器：放机车信息
	private ArrayList<HashMap<String, Object>> mList;

	private Activity mContext;

	public TrainListAdapter(Activity context,
			ArrayList<HashMap<String, Object>> list) {
		mContext = context;
		mList = list;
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
	public View getView(final int position, View view, ViewGroup parent) {

		// Recycled views bring their holder as a tag, so inflation and findViewById run only when
		// the list has no view to reuse.
		holderView holderView;
		if (view == null) {
			holderView = new holderView();
			view = mContext.getLayoutInflater().inflate(
					R.layout.train_list_item, null);
			holderView.checi = (TextView) view.findViewById(R.id.train_checi);
			holderView.type = (TextView) view.findViewById(R.id.train_type);
			holderView.sleep_surplus = (TextView) view
					.findViewById(R.id.sleep_surplus);
			holderView.seat_surplus = (TextView) view
					.findViewById(R.id.seat_surplus);
			holderView.start_city = (TextView) view
					.findViewById(R.id.start_station);
			holderView.start_city_time = (TextView) view
					.findViewById(R.id.start_time);
			holderView.cost_time = (TextView) view
					.findViewById(R.id.cost_time);
			holderView.end_city = (TextView) view
					.findViewById(R.id.end_station);
			holderView.end_city_time = (TextView) view
					.findViewById(R.id.arr_time);
			holderView.mileage = (TextView) view.findViewById(R.id.mileage);
			holderView.start_station_img = (ImageView) view
					.findViewById(R.id.start_station_img);
			holderView.end_station_img = (ImageView) view
					.findViewById(R.id.end_station_img);
			holderView.seat_stat_img = (TextView) view
					.findViewById(R.id.seat_img);
			holderView.sleep_stat_img = (TextView) view
					.findViewById(R.id.sleep_img);
			holderView.seatImgLay = (ViewGroup) view.findViewById(R.id.seat_img_lay);
			view.setTag(holderView);
		} else {
			holderView = (holderView) view.getTag();
		}
		
		// Each key read below is converted with toString, so the map must hold a non-null value
		// for every one of them.
		HashMap<String, Object> map = mList.get(position);
		
		holderView.checi.setText(map.get("checi").toString());
		holderView.type.setText(map.get("info").toString());
		holderView.sleep_surplus.setText(map.get("sleepsurplus").toString());
		holderView.seat_surplus.setText(map.get("seatsurplus").toString());
		holderView.start_city.setText(map.get("startstation").toString());
		holderView.start_city_time.setText(map.get("starttime").toString());
		// Cost time is reformatted by TrainUtil.subCostTime rather than shown raw, and mileage
		// gets the "公里" suffix appended.
		holderView.cost_time.setText(TrainUtil.subCostTime(map.get("costtime").toString()));
		holderView.end_city.setText(map.get("endstation").toString());
		holderView.end_city_time.setText(map.get("endtime").toString());
		holderView.mileage.setText(map.get("mileage").toString()+"公里");
		
		
		// If either availability equals "已发车", both indicator views are hidden and only
		// sleep_surplus is restyled. seat_surplus keeps whatever size and color it last had.
		if (map.get("sleepsurplus").toString().equals("已发车")
				|| map.get("seatsurplus").toString().equals("已发车")) {
			holderView.sleep_stat_img.setVisibility(View.GONE);
			holderView.seatImgLay.setVisibility(View.GONE);
			holderView.sleep_surplus.setTextColor(0xff464646);
			holderView.sleep_surplus.setTextSize(18);
		} else {
			// The indicators are made visible again because this view may have been hidden by an
			// earlier row that took the branch above.
			holderView.seatImgLay.setVisibility(View.VISIBLE);
			holderView.sleep_stat_img.setVisibility(View.VISIBLE);
			holderView.sleep_surplus.setTextSize(14);
			holderView.seat_surplus.setTextSize(14);
			// "无票" and "紧张" each get their own color, and any other text gets the default. This is
			// checked separately for sleepsurplus and seatsurplus.
			if (map.get("sleepsurplus").toString().equals("无票")) {
				holderView.sleep_surplus.setTextColor(0xffff0000);
			}else if(map.get("sleepsurplus").toString().equals("紧张")){
				holderView.sleep_surplus.setTextColor(0xffff7400);
			} else {
				holderView.sleep_surplus.setTextColor(0xff000000);
			}

			if (map.get("seatsurplus").toString().equals("无票")) {
				holderView.seat_surplus.setTextColor(0xffff0000);
			}else if(map.get("seatsurplus").toString().equals("紧张")){
				holderView.seat_surplus.setTextColor(0xffff7400);
			} else {
				holderView.seat_surplus.setTextColor(0xff000000);
			}
		}
		
			// Station type codes map to icons: "0" start, "1" pass, "2" end. Any other code sets
			// no background, so a recycled row keeps the icon of the row it last showed.
			if(map.get("startStationType").toString().equals("0") ){
				holderView.start_station_img.setBackgroundResource(R.drawable.start_station_ico);
			}else if(map.get("startStationType").toString().equals("2") ){
				holderView.start_station_img.setBackgroundResource(R.drawable.end_station_ico);
			}else if(map.get("startStationType").toString().equals("1")  ){
				holderView.start_station_img.setBackgroundResource(R.drawable.pass_station_ico);
			}
			if(map.get("endStationType").toString().equals("0") ){
				holderView.end_station_img.setBackgroundResource(R.drawable.start_station_ico);
			}else if(map.get("endStationType").toString().equals("2") ){
				holderView.end_station_img.setBackgroundResource(R.drawable.end_station_ico);
			}else if(map.get("endStationType").toString().equals("1")  ){
				holderView.end_station_img.setBackgroundResource(R.drawable.pass_station_ico);
			}
		
		

		return view;
	}

	// 制作listadpter的View
	class holderView {
		ViewGroup viewGroup;
		TextView type;
		TextView checi;
		TextView sleep_surplus;
		TextView seat_surplus;
		TextView start_city;
		TextView start_city_time;
		TextView end_city;
		TextView end_city_time;
		TextView mileage;
		TextView cost_time;
		ImageView start_station_img;
		ImageView end_station_img;
		TextView seat_stat_img;
		TextView sleep_stat_img;
		ViewGroup seatImgLay;
	}

	
}
