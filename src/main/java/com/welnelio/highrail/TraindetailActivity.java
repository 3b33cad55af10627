/*
 * Shows one train from a search result (fares, remaining tickets, times, stations and mileage) and
 * offers booking, sharing and a route-detail screen. onCreate reads the train code, the Result and
 * the SearchParams from the launching Intent. It picks the matching Train and has TrainHandler
 * flatten it into a string-keyed map, and setViewText then fills every view from that map. The
 * map, train and sp fields must be set before initView runs, because setViewText and the click
 * handlers read them. The static sendOrder gates booking by search type, train kind, date and
 * departure time, and shows a toast for whichever check fails first.
 */
package com.welnelio.highrail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.handler.TrainHandler;
import com.welnelio.highrail.model.Result;
import com.welnelio.highrail.model.SearchParams;
import com.welnelio.highrail.model.Train;
import com.welnelio.highrail.util.Constants;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.statapi.StatApi;

import java.util.ArrayList;
import java.util.HashMap;

public class TraindetailActivity extends HighRailBaseActivity implements
		View.OnClickListener {
	/** 车次 */
	TextView checi;
	/** 车型 */
	TextView type;
	/** 硬卧剩余 */
	TextView sleep_surplus;
	/** 二等座剩余 */
	TextView seat_surplus;
	/**出发时间*/
	TextView start_city_time;
	/** 出发城市 */
	TextView start_city;
	/**历时*/
	TextView cost_time;
	/**到达时间*/
	TextView end_city_time;
	/** 到达城市*/
	TextView end_city;
	/**公里*/
	TextView mileage;
	/**始发站图片*/
	ImageView start_station_img;
	/**终点站图片*/
	ImageView end_station_img;
	/**硬座剩余状态图*/
	TextView seat_stat_img;
	/**硬席剩余状态图*/
	TextView sleep_stat_img;
	/**硬座票价*/
	TextView hardseat;
	/**软座票价*/
	TextView softseat;
	/**软卧票价*/
	TextView softsleep;
	/**硬卧票价*/
	TextView hardsleep;

	/** 免费订票 */
	Button orderBtn;
	/** 分享 */
	Button shareBtn;
	/** 车次详情 */
	Button detailBtn;
	/**硬座剩余，硬卧剩余，硬卧状态图布局*/
	ViewGroup seatImgLay;
	
	/**
	 * Display values that TrainHandler builds from the chosen train, keyed by names such as
	 * "checi", "startstation", "sleepsurplus", "costtime" and the fare keys in
	 * Constants.TRAIN_TYPE; every read calls toString on the entry, so each key used here must be
	 * present in the map.
	 */
	HashMap<String, Object> map;
	/**
	 * Search criteria from the Intent; search type 0 is the only type that can lead to booking,
	 * and its date feeds the date and departure-time checks.
	 */
	private SearchParams sp;
	/**
	 * Search result whose train list getTrain scans; it is also passed to TrainHandler when the
	 * map is built.
	 */
	private Result result;
    Train train;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.traindetail);
		init(this,-1);
		// Runs before initView because setViewText, called at the end of initView, reads map, sp
		// and train.
		getBundleData();
		initView();
	}

	public void getBundleData() {

		String checi = getIntent().getStringExtra("checi");
		result = (Result) getIntent().getSerializableExtra("result");
		sp = (SearchParams) getIntent().getSerializableExtra("SearchParams");
		
		train = getTrain(checi, result);
		map = TrainHandler.getMapFromTrain(result, train);

	}

	public void initView() {

		checi = (TextView) findViewById(R.id.train_checi);
		type = (TextView) findViewById(R.id.train_type);
		sleep_surplus = (TextView) findViewById(R.id.sleep_surplus);
		seat_surplus = (TextView) findViewById(R.id.seat_surplus);

		start_city = (TextView) findViewById(R.id.start_station);
		start_city_time = (TextView) findViewById(R.id.start_time);
		cost_time = (TextView)findViewById(R.id.cost_time);
		end_city = (TextView) findViewById(R.id.end_station);
		end_city_time = (TextView) findViewById(R.id.arr_time);
		mileage = (TextView)findViewById(R.id.mileage);
		start_station_img = (ImageView)findViewById(R.id.start_station_img);
		end_station_img = (ImageView)findViewById(R.id.end_station_img);
		seat_stat_img = (TextView)findViewById(R.id.seat_img);
		sleep_stat_img = (TextView)findViewById(R.id.sleep_img);
		seatImgLay=(ViewGroup)findViewById(R.id.seat_img_lay);
		
		hardseat = (TextView)findViewById(R.id.hardseat);
		softseat = (TextView)findViewById(R.id.softseat);
		softsleep = (TextView)findViewById(R.id.softsleep);
		hardsleep = (TextView)findViewById(R.id.hardsleep);

		orderBtn = (Button) findViewById(R.id.orderBtn);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		detailBtn = (Button) findViewById(R.id.detailBtn);

		orderBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		detailBtn.setOnClickListener(this);

		setViewText();
	}

	public void setViewText() {

		checi.setText(map.get("checi").toString());
		type.setText(map.get("info").toString());

		sleep_surplus.setText(map.get("sleepsurplus").toString());
		seat_surplus.setText(map.get("seatsurplus").toString());
		
		start_city.setText(map.get("startstation").toString());
		start_city_time.setText(map.get("starttime").toString());
		cost_time.setText(TrainUtil.subCostTime(map.get("costtime").toString()));
		
		end_city.setText(map.get("endstation").toString());
		end_city_time.setText(map.get("endtime").toString());
		
		mileage.setText(map.get("mileage").toString()+"公里");
		
		// When either remaining-ticket value reads "已发车" (already departed), the status layouts
		// are hidden and only sleep_surplus is restyled with a larger font; otherwise sizes are
		// set to 14 and each value is coloured: "无票" (no tickets) red, "紧张" (scarce) a fixed
		// colour constant, anything else black.
		if (map.get("sleepsurplus").toString().equals("已发车")
				|| map.get("seatsurplus").toString().equals("已发车")) {
			
			sleep_stat_img.setVisibility(View.GONE);
			seatImgLay.setVisibility(View.GONE);
			sleep_surplus.setTextColor(-12171706);
			sleep_surplus.setTextSize(18);
			
		}else{
			
			seatImgLay.setVisibility(View.VISIBLE);
			sleep_stat_img.setVisibility(View.VISIBLE);
			sleep_surplus.setTextSize(14);
			seat_surplus.setTextSize(14);
			if(map.get("sleepsurplus").toString().equals("无票")){
				sleep_surplus.setTextColor(Color.RED);
			}else if(map.get("sleepsurplus").toString().equals("紧张")){
				sleep_surplus.setTextColor(-35840);
			}else{
				sleep_surplus.setTextColor(Color.BLACK);
			}
			
			if(map.get("seatsurplus").toString().equals("无票")){
				seat_surplus.setTextColor(Color.RED);
			}else if(map.get("seatsurplus").toString().equals("紧张")){
				seat_surplus.setTextColor(-35840);
			}else{
				seat_surplus.setTextColor(Color.BLACK);
			}
		}
		
		// Station type codes: "0" uses start_station_ico, "2" end_station_ico, "1"
		// pass_station_ico; any other value leaves the image background unchanged.
		if(map.get("startStationType").toString().equals("0")) start_station_img.setBackgroundResource(R.drawable.start_station_ico);
		else if(map.get("startStationType").toString().equals("2")) start_station_img.setBackgroundResource(R.drawable.end_station_ico);
		else if(map.get("startStationType").toString().equals("1")) start_station_img.setBackgroundResource(R.drawable.pass_station_ico);
		
	    if(map.get("endStationType").toString().equals("0")) end_station_img.setBackgroundResource(R.drawable.start_station_ico);
	    else if(map.get("endStationType").toString().equals("2")) end_station_img.setBackgroundResource(R.drawable.end_station_ico);
	    else if(map.get("endStationType").toString().equals("1")) end_station_img.setBackgroundResource(R.drawable.pass_station_ico);
		
	 	String hardSeatText;
		String softSeatText;
		String softSleepText;
		String hardSleepText;
		// "--" marks a missing fare; the currency prefix from R.string.rmb is added only when a
		// fare has a real value.
		String spit="--";
		if(!map.get(Constants.TRAIN_TYPE[0]).toString().equals(spit)){
			hardSeatText=this.getString(R.string.rmb)+ map.get(Constants.TRAIN_TYPE[0]).toString();
		}else{
			hardSeatText=map.get(Constants.TRAIN_TYPE[0]).toString();
		}
 
		
		ViewGroup softSeatLay=(ViewGroup)this.findViewById(R.id.softSeatLay);
		// For trains that TrainUtil.isGD accepts, the soft-seat row is shown and filled from
		// TRAIN_TYPE[2] and [3], and the prefix is dropped only when both are "--", so "--" and
		// "120" give the prefix plus "--/120". Otherwise the row is hidden and the text comes from
		// TRAIN_TYPE[1].
		if(TrainUtil.isGD(train)){
			softSeatLay.setVisibility(View.VISIBLE);
			if(map.get(Constants.TRAIN_TYPE[2]).toString().equals(spit)&&map.get(Constants.TRAIN_TYPE[3]).toString().equals(spit)){
				softSeatText=map.get(Constants.TRAIN_TYPE[2])+ "/"+map.get(Constants.TRAIN_TYPE[3]);
			}else{
				softSeatText=this.getString(R.string.rmb)+map.get(Constants.TRAIN_TYPE[2])+ "/"+map.get(Constants.TRAIN_TYPE[3]);
			}
			
		}else{
			softSeatLay.setVisibility(View.GONE);
			if(!map.get(Constants.TRAIN_TYPE[1]).toString().equals(spit)){
				softSeatText=this.getString(R.string.rmb)+map.get(Constants.TRAIN_TYPE[1]);
			}else{
				softSeatText=map.get(Constants.TRAIN_TYPE[1]).toString();
			}
		}
		
		
		// Same rule for the two-part soft sleeper and the three-part hard sleeper: the prefix is
		// left off only when every part is "--".
		if(map.get(Constants.TRAIN_TYPE[7]).toString().equals(spit)&&map.get(Constants.TRAIN_TYPE[8]).toString().equals(spit)){
			softSleepText=map.get(Constants.TRAIN_TYPE[7]) + "/"+map.get(Constants.TRAIN_TYPE[8]);
		}else{
			softSleepText=this.getString(R.string.rmb)+map.get(Constants.TRAIN_TYPE[7]) + "/"+map.get(Constants.TRAIN_TYPE[8]);
		}
		
		
		if(map.get(Constants.TRAIN_TYPE[4]).toString().equals(spit)&&map.get(Constants.TRAIN_TYPE[5]).toString().equals(spit)&&map.get(Constants.TRAIN_TYPE[6]).toString().equals(spit)){
			hardSleepText=map.get(Constants.TRAIN_TYPE[4]) + "/"+map.get(Constants.TRAIN_TYPE[5])  + "/"+ map.get(Constants.TRAIN_TYPE[6]);
		}else{
			hardSleepText=this.getString(R.string.rmb)+map.get(Constants.TRAIN_TYPE[4]) + "/"+map.get(Constants.TRAIN_TYPE[5])  + "/"+ map.get(Constants.TRAIN_TYPE[6]);
		}
		 
		hardseat.setText(hardSeatText);
		softseat.setText(softSeatText);
		softsleep.setText(softSleepText);
		hardsleep.setText(hardSleepText);
		
		
		// The button's look mirrors sendOrder: the orange selector appears only when the search
		// type is 0 and all three TrainUtil checks pass; otherwise it gets the disabled drawable
		// and grey text. The button keeps its click listener either way, so a click then shows
		// sendOrder's toast.
		if(sp.getSearch_type() == 0 ){
			
			if(TrainUtil.isGD(train)&&TrainUtil.isDateDisable(sp)&&TrainUtil.isTimeDisable(train.getStartTime(),sp.getDate()))
			{

				orderBtn.setTextColor(getResources().getColor(R.color.gray2));
				orderBtn.setBackgroundResource(R.drawable.btn_orange_selector);
			}else{
				
				orderBtn.setTextColor(-8355712);
				orderBtn.setBackgroundResource(R.drawable.btn_oranger_disable);
				
			}
		}else{
			orderBtn.setTextColor(-8355712);
			orderBtn.setBackgroundResource(R.drawable.btn_oranger_disable);
		}
    }

	/**
	 * Linear scan that returns the first train whose code equals checi, or null when none matches;
	 * a null checi also gives null, since equals(null) is false.
	 */
	public static Train getTrain(String checi, Result result) {

		ArrayList<Train> t = result.getTrains();
		Train train = null;
		for (Train t1 : t) {

			if (t1.getCheci().equals(checi)) {
				train = t1;
				break;
			}
		}

		return train;
	}

	/**
	 * Logs a "Train_Share" stat event, then builds one sentence from the train's code, type,
	 * times, stations, trimmed duration and mileage. It offers the text to apps that handle
	 * plain-text ACTION_SEND through a chooser titled with this activity's title.
	 */
	public void shareTrain(Train t) {
		StatApi.onEvent(this, "Train_Share");
		Intent intent = new Intent(Intent.ACTION_SEND);
		String text = t.getCheci() + t.getInfo() + "，"
				+ t.getStartTime() + t.getStartStation() + "出发" + "，"
				+ t.getEndTime() + "到达" + t.getEndStation() + "；历时"
				+ TrainUtil.subCostTime(t.getCostTime()) + "时间，共计"
				+ t.getMileage() + "公里。--号码百事通 wap.hotline.example";
		intent.setType("text/plain"); // 纯文本
		intent.putExtra(Intent.EXTRA_SUBJECT, "高铁订票 分享");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getTitle()));

	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.orderBtn:

			sendOrder(this, train,sp,map);
			break;

		case R.id.shareBtn:

			shareTrain(train);
			break;
		case R.id.detailBtn:

			// Station names come from the map rather than the Train, matching what setViewText
			// displayed.
			DetailActivity.launch(this, train.getCheci(), map.get("startstation").toString(), map.get("endstation").toString());
			break;
		}
	}
	/**
	 * Checks run in a fixed order: search type 0, then TrainUtil.isGD, then isDateDisable, then
	 * isTimeDisable. The first that fails shows its own toast: the user_line_order string, G/D
	 * trains only, only within 10 days, or only trains departing more than 6 hours later.
	 * TrainOrderActivity starts only when all pass, with the train, the map's station names and
	 * the search date.
	 */
	static public  void sendOrder(Context context, Train train,SearchParams sp,HashMap<String, Object> map){
		if (sp.getSearch_type() == 0 ) {
			if(TrainUtil.isGD(train)){
			 if (TrainUtil.isDateDisable(sp)) {
				 if(TrainUtil.isTimeDisable(train.getStartTime(),sp.getDate())){
				
				Intent intent = new Intent(context, TrainOrderActivity.class);
			 	Bundle bundle = new Bundle();
			 	bundle.putSerializable("train", train);
			 	bundle.putString("startStation",map.get("startstation").toString());
				bundle.putString("date", sp.getDate());
				bundle.putString("endStation",map.get("endstation").toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
					
				 }else{
						Toast.makeText(context, "目前暂仅支持预订6小时之后的车票",
								Toast.LENGTH_SHORT).show();
				 }
		 	 }else {
					Toast.makeText(context, "目前暂仅支持预订10天内车票" , Toast.LENGTH_SHORT).show();
			 }
			}else {
				Toast.makeText(context, "目前暂仅支持高铁和动车（G和D字头列车）的车票预订", Toast.LENGTH_SHORT).show();
			
			}
		} else {
			Toast.makeText(context, context.getString(R.string.user_line_order), Toast.LENGTH_SHORT).show();
		}
	}

}
