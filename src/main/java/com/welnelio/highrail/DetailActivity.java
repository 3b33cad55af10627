/*
 * Shows the stop list of one train number, loaded off the UI thread and shown in a ListView
 * positioned at the searched boarding station. launch passes the train number and the searched
 * start and end stations as extras; onCreate reads them and init starts trainDetailTask only when
 * the network is available. The task fetches with TrainAccessor and parses with
 * TrainGetDetailHandler in the background, filling listDetail, start_no, end_no and the route's
 * first and last station names; onPostExecute then builds the title, shows an error dialog for
 * failure codes and binds TrainDetailAdapter. Lifecycle callbacks dismiss the dialogs and cancel
 * the task if it is still running.
 */
package com.welnelio.highrail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.adapter.TrainDetailAdapter;
import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.handler.TrainGetDetailHandler;
import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.TrainInfoSet;
import com.welnelio.highrail.util.NetIOUtils;
import com.welnelio.statapi.StatApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 详情页
 * 
 * */
public class DetailActivity extends HighRailBaseActivity {

	private ListView listdetail;
	private String checi;
	private TextView detail_title;
	private AlertDialog ad;
	private String start;
	private String end, search_start, search_end;
	private ProgressDialog dialog = null;
	/**
	 * Kept so onDestroy can cancel a task still in flight.
	 */
	trainDetailTask tTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_detail);

		init(this, -1);

		NetIOUtils.showNoNetDialog(this);

		search_start = getIntent().getStringExtra("search_start");
		search_end = getIntent().getStringExtra("search_end");
		checi = getIntent().getStringExtra("checi");
		init();
	}

	public static void launch(Activity activity, String checi, String start,
			String end) {

		Intent intent = new Intent(activity, DetailActivity.class);
		intent.putExtra("checi", checi);
		intent.putExtra("search_start", start);
		intent.putExtra("search_end", end);
		activity.startActivity(intent);
	}

	private void init() {

		listdetail = (ListView) findViewById(R.id.train_detail_list);
		detail_title = (TextView) findViewById(R.id.train_detail_title);

		listdetail.setOnItemClickListener(null);

		// Without a network the task never runs, so the list stays unbound and the title unset.
		if (!NetIOUtils.isNetworkAvailable(this)) {
			NetIOUtils.showNoNetDialog(this);
		} else {
			StatApi.onEvent(this, "Train_Detail");
			tTask = new trainDetailTask();
			tTask.execute();
		}

		

		
	}

	class trainDetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(DetailActivity.this,
					getString(R.string.loading_title),
					getString(R.string.loading_msg), true);
			// Cancelling the dialog cancels the task with interruption; AsyncTask then skips
			// onPostExecute, so no title or list is set.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (getStatus() != Status.FINISHED) {
						trainDetailTask.this.cancel(true);
					}
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// A fetch failure leaves result null and goes on to parsing; any exception in the
			// parsing block turns the result into "-1".
			try {
				result = TrainAccessor.getTrainDetail(DetailActivity.this,
						checi);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				TrainGetDetailHandler th = new TrainGetDetailHandler();
				result = th.parserJson(result);
				TrainInfoSet trainInfoSet = th.getTrainInfoSet();
				// Only "0" fills the list; "0" with no stops returns early and leaves listDetail
				// empty.
				if (result.equals("0")) {
					trainInfoSet = th.getTrainInfoSet();
					if (!(trainInfoSet.getTrainLists().size() > 0)) {
						return result;
					}

					listDetail.clear();
					// The route's first and last station names become title fallbacks when no
					// search endpoints were passed.
					start = trainInfoSet.getFirstTrainInfoItem().getName();
					end = trainInfoSet.getLastTrainInfoItem().getName();
					// Defaults the end to the last stop; with 12 stops and search_end not on the
					// route, end_no stays 12 while start_no keeps its default of 1.
					end_no = trainInfoSet.getTrainLists().size();
					for (int i = 0; i < trainInfoSet.getTrainLists().size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("StationNo", trainInfoSet
								.getTrainLists().get(i).getStation_No());
						map.put("Name", trainInfoSet.getTrainLists()
								.get(i).getName());
						map.put("YTime", trainInfoSet.getTrainLists()
								.get(i).getYTime());
						map.put("Distance", trainInfoSet
								.getTrainLists().get(i).getDistance());
						map.put("ArrTime", trainInfoSet
								.getTrainLists().get(i).getArr_Time());
						map.put("StartTime", trainInfoSet
								.getTrainLists().get(i).getStart_Time());
						if (trainInfoSet.getTrainLists().get(i).getName()
								.equals(search_start) && !"".equals(map.get("StationNo"))) {
							// Parsed only from a non-empty station number; a non-numeric one
							// throws and the result becomes "-1".
							start_no = Integer.valueOf(trainInfoSet
									.getTrainLists().get(i).getStation_No());
						}
						if (trainInfoSet.getTrainLists().get(i).getName()
								.equals(search_end) && !"".equals(map.get("StationNo"))) {
							end_no = Integer.valueOf(trainInfoSet
									.getTrainLists().get(i).getStation_No());
						}
						listDetail.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "-1";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both "2" and "-1" show a dialog whose button finishes the activity; the code below
			// still runs, so title and list are set behind it.
			if (result.equals("2") || result.equals("-1")) {
				ad = new AlertDialog.Builder(DetailActivity.this).setTitle("提示")
						.setMessage("没有查到相关数据，请稍候再试!")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										finish();
									}
								}).create();
				ad.show();
			}
			// With no searched start and a route starting at station A, the title reads "<detail>
			// <train> A-<end>".
			if (search_start == null) {
				search_start = start;
			}
			if (search_end == null) {
				search_end = end;
			}
			if (search_start != null && !search_start.equals("")
					&& search_end != null && !search_end.equals("")) {

				detail_title.setText(getString(R.string.detail) + "  " + checi
						+ "  " + search_start + "-" + search_end);
			} else {
				detail_title.setText(getString(R.string.detail) + "  " + checi);

			}
			addListDetailData();
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses an error dialog still open when the activity returns to the foreground.
		if (ad != null && ad.isShowing()) {
			ad.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the progress dialog is dismissed; the task keeps running while paused.
		if (dialog != null) {
			dialog.dismiss();
		}
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tTask != null && tTask.getStatus() != AsyncTask.Status.FINISHED) {
			tTask.cancel(true);
		}

	}

	/**
	 * One map per stop with keys StationNo, Name, YTime, Distance, ArrTime and StartTime, filled
	 * in route order by the background task.
	 */
	ArrayList<HashMap<String, Object>> listDetail = new ArrayList<HashMap<String, Object>>();

	/**
	 * Station numbers of the searched boarding and alighting stops, counted from 1; both stay 1
	 * until the task sets them.
	 */
	int start_no = 1;
	int end_no = 1;

	/** 添加记录 */
	private void addListDetailData() {

		TrainDetailAdapter listItemAdapter = new TrainDetailAdapter(this,
				listDetail, start_no, end_no);
		listdetail.setAdapter(listItemAdapter);
		// Converts the station number to a zero-based row, so start_no 5 selects row 4; a negative
		// start_no selects row 0.
		listdetail.setSelection(start_no < 0 ? 0 : start_no - 1);
	}

}
