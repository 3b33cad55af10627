/*
 * Runs a train query and lists the trains it finds, then lets the user reorder the list by
 * departure time, duration or price and filter it by train model. onCreate reads the launching
 * bundle into fields and a SearchParams, builds the views, and starts trainSearchTask. That task
 * fetches into the shared field result through TrainAccessor, turns it into rows in listItem,
 * resets the sort state and shows the rows. Sort headers and the model picker go through
 * sortNotify, which starts notifyTask; that task filters listItem by sort_model, orders the rows,
 * and hands them to showSortResult, which rebuilds the adapter. Picking a new date in
 * SelectCalendarActivity starts the search again, and both tasks share the single progress dialog
 * field.
 */
package com.welnelio.highrail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.highrail.adapter.TrainListAdapter;
import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.handler.TrainHandler;
import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.SearchParams;
import com.welnelio.highrail.model.Train;
import com.welnelio.highrail.util.Constants;
import com.welnelio.highrail.util.NetIOUtils;
import com.welnelio.highrail.util.TrainUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrainListActivity extends HighRailBaseActivity {

	private TextView dateText, title;
	/**
	 * Label used for "all models": the model picker lists it first when more than one model is
	 * present.
	 */
	public static final String SORT_ALL = TrainUtil.TRAIN_MODEL[0];
	private TrainListAdapter tladapter;
	private ListView listView;

	private ViewGroup sortByTime, sortByPrice, sortByCostTime, sortInfo;
	private ProgressDialog dialog = null;

	/**
	 * The task references are kept so onDestroy can cancel whichever task is still running.
	 */
	private trainSearchTask searchTask;
	private notifyTask nTask;
	private SearchParams tParams;
	/**
	 * hasResult and isSort are read by the OK button of the no-data dialog to decide whether to
	 * close the activity.
	 */
	private boolean hasResult = false;
	private boolean isSort = false;
	/**
	 * Static, so the dialog reference outlives this instance; onResume dismisses any dialog still
	 * showing.
	 */
	private static AlertDialog alertDialog;
	private int search_type;
	private String start;
	private String station;
	private String end;
	private String train;
	private String date;
	private String checi;
	/**
	 * Full rows from the last search; filtering always starts again from these, so switching model
	 * never loses rows.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows currently bound to the adapter, after the model filter and ordering.
	 */
	ArrayList<HashMap<String, Object>> sort_listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Index into infoType that the model picker shows as checked.
	 */
	private int currentSelected = 0;
	private String[] infoType;
	private String sort_model = SORT_ALL;
	/**
	 * Written by the background search and read on the UI thread; passed whole to the detail
	 * screen.
	 */
	private com.welnelio.highrail.model.Result result = null;
	/**
	 * Indexed by currentSortId 0..5, in the same order as the cases in changeSortIco.
	 */
	private String[] sortValues = {"startTimeAsc", "startTimeDesc",
			"costTimeAsc", "costTimeDesc", "priceAsc", "priceDesc"};
	private int currentSortId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_list);
		init(this, -1);
		// Must run before initHelp and initView, because both branch on search_type.
		getBundleData();
		if(search_type==0){
			initHelp("长按快速预订动车、高铁票；短按查看详情");
		}else{
			initHelp(getString(R.string.user_line_order));
		}
		
		initView();
		// Started after initView because onPostExecute writes to dateText and listView.
		searchTask = new trainSearchTask();
		searchTask.execute();
	}

	/**
	 * Expects a "trainSearch" bundle extra. Null strings become "" in SearchParams, but the raw
	 * fields keep null; title, history and the checi check read the raw fields.
	 */
	public void getBundleData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("trainSearch");
		search_type = bundle.getInt("search_type");
		start = bundle.getString("start");
		end = bundle.getString("end");
		train = bundle.getString("train");
		station = bundle.getString("station");
		date = bundle.getString("date");
		checi = bundle.getString("checi");
		tParams = new SearchParams();
		tParams.setDate(date == null ? "" : date);
		tParams.setEnd_city(end == null ? "" : end);
		tParams.setStart_city(start == null ? "" : start);
		tParams.setSearch_type(search_type);
		tParams.setStation(station == null ? "" : station);
		tParams.setTrain(train == null ? "" : train);
		tParams.setCheci(checi == null ? "" : checi);
	}

	public void initView() {
		title = (TextView) findViewById(R.id.trian_list_title);
		dateText = (TextView) findViewById(R.id.trian_list_date);
		dateText.setText(date);

		ViewGroup datelay = (ViewGroup) findViewById(R.id.train_date_lay);
		ViewGroup titlelay = (ViewGroup) findViewById(R.id.train_title_lay);
		TextView title2 = (TextView) findViewById(R.id.trian_title);
		if (search_type == 0) {
			// A joined route longer than six characters is cut: "ABC-DEFG" (8 chars) becomes
			// "ABC-DE..", and the title width is fixed.
			String t = start + "-" + end;
			datelay.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			titlelay.setVisibility(View.GONE);
			if(t.length()>6){
				t = t.substring(0, 6) + "..";
				title.setWidth(100);
			}
			title.setText(t);
		} else if (search_type == 1) {
			datelay.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			titlelay.setVisibility(View.VISIBLE);
			title2.setText(train);
		} else if (search_type == 2) {
			datelay.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			titlelay.setVisibility(View.VISIBLE);
			// Names of six or more characters keep their first six plus "..", e.g. "ABCDEFG"
			// becomes "ABCDEF..". tParams already holds the full name, so the search is
			// unaffected.
			if(station.length()>5){
				station = station.substring(0, 6) + "..";
			}
			title2.setText("途经  " + station + " 的列车");
		}

		
		listView = (ListView) findViewById(R.id.listmodel_listview);
		listView.setFastScrollEnabled(true);
		// 列车单击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position<0||position>listView.getAdapter()
						.getCount()){
					return;
				}
				// Each row is a map from TrainListAdapter; only its "checi" entry is used to find
				// the train.
				Map<String, Object> map = (Map<String, Object>) listView.getAdapter()
						.getItem(position);
				String checi = map.get("checi").toString()
						.trim();

				// The detail screen gets the whole result, the chosen train number and the params,
				// and does its own lookup.
				Intent i = new Intent(TrainListActivity.this,
						TraindetailActivity.class);
				i.putExtra("result", result);
				i.putExtra("checi", checi);
				i.putExtra("SearchParams", tParams);
				startActivity(i);
			}
		});
		// 长按列车事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position<0||position>listView.getAdapter()
						.getCount()){
					return true;
				}
				HashMap<String, Object> map = (HashMap<String, Object>) listView.getAdapter()
						.getItem(position);
				String checi = map.get("checi").toString()
						.trim();
				// Finds the Train by number in the shared result and passes it, the params and the
				// row to the order flow; returning true consumes the press, so the short-click
				// handler does not also fire.
				Train train = TraindetailActivity.getTrain(checi, result);
				TraindetailActivity
				.sendOrder(TrainListActivity.this, train, tParams,map);
				return true;
			}

			
		});

		// 日期事件
		dateText.setOnClickListener(new myListener());
		// Returns true for every event, so the view's own click handling never runs; the calendar
		// is opened here on ACTION_UP instead.
		dateText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 背景按下效果
					dateText.setTextColor(0xff835611);
					findViewById(R.id.train_list_title_img)
							.setBackgroundResource(R.drawable.time2);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dateText.setTextColor(0xffffffff);
					findViewById(R.id.train_list_title_img)
							.setBackgroundResource(R.drawable.time);
					Intent intentDate = new Intent(TrainListActivity.this,
							SelectCalendarActivity.class);
					intentDate.putExtra("SelectedTime", dateText.getText()
							.toString());
					// The view id serves as the request code, and onActivityResult matches on it;
					// the current date text is sent so the calendar can preselect it.
					startActivityForResult(intentDate, v.getId());
				}
				return true;
			}
		});
		// 排序事件
		sortByTime = (ViewGroup) findViewById(R.id.sort_time_layout);
		sortByPrice = (ViewGroup) findViewById(R.id.sort_price_layout);
		sortByCostTime = (ViewGroup) findViewById(R.id.sort_costtime_layout);
		sortInfo = (ViewGroup) findViewById(R.id.listmodel_sort_layout);
		
		sortByTime.setOnClickListener(new myListener());
		sortByPrice.setOnClickListener(new myListener());
		sortByCostTime.setOnClickListener(new myListener());
		sortInfo.setOnClickListener(new myListener());	

	}

	/**
	 * Each header toggles between its own ascending and descending ids, and a switch from another
	 * header always starts at ascending. Example: from 1, tapping duration gives 2, again gives 3,
	 * then 2.
	 */
	class myListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sort_time_layout:
				// 按发车时间排序
				if (currentSortId == 0) {
					currentSortId = 1;
				} else {
					currentSortId = 0;
				}
				changeSortIco(currentSortId);
				sortNotify(currentSortId);
				break;
			case R.id.sort_costtime_layout:
				// 按历时排序
				if (currentSortId == 2) {
					currentSortId = 3;
				} else {
					currentSortId = 2;
				}
				changeSortIco(currentSortId);
				sortNotify(currentSortId);
				break;
			case R.id.sort_price_layout:
				// 按价格排序
				if (currentSortId == 4) {
					currentSortId = 5;
				} else {
					currentSortId = 4;
				}
				changeSortIco(currentSortId);
				sortNotify(currentSortId);
				break;
			case R.id.listmodel_sort_layout:
				// 按列车车型排序
				showSortInfoDialog();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Only dismisses the dialog; the tasks still null the field when they finish.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(dialog!=null){
			dialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only tasks that have not finished.
		if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			searchTask.cancel(true);
		}
		if (nTask != null && nTask.getStatus() != AsyncTask.Status.FINISHED) {
			nTask.cancel(true);
		}
	}

	/**
	 * OK closes the activity when there was no search result, or when the empty list did not come
	 * from the model picker. The screen stays open only when hasResult and isSort are both true.
	 */
	private void selectNoData(ArrayList<HashMap<String, Object>> list) {
		alertDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.alert_dialog_tip))
				.setMessage(getString(R.string.nodata))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (!hasResult) {
									finish();
								}
								if(!isSort){
									isSort = false;
									finish();
								}
								
							}
						}).create();
		alertDialog.show();
	}

	private void addListData() {
		
		// Builds a fresh adapter over sort_listItem on each call rather than updating the old one.
		tladapter = new TrainListAdapter(this, sort_listItem);
		listView.setAdapter(tladapter);
		listView.postInvalidate();
	}

	// ------------------------------
	// 排序方法
	// ------------------------------
	private void sortNotify(int selectId) {
		// Updates the model label before the background sort, so the label already shows the new
		// choice while the task runs.
		changeModelValue();
		nTask = new notifyTask();
		nTask.execute(selectId);
	}

	/**
	 * A non-empty list replaces the shown rows. An empty list keeps the previous rows on screen
	 * and shows the no-data dialog. A null list changes nothing.
	 */
	private void showSortResult(ArrayList<HashMap<String, Object>> list) {
		if (list != null) {
			if (list.size() > 0) {
				sort_listItem = list;
					addListData();
			} else {
				if(sort_listItem!=null&&sort_listItem.size()>0){
					addListData();
				}
				selectNoData(list);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed, different date triggers a new search, and only when the network is
		// available.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == R.id.trian_list_date) {
				String tempDate = data.getStringExtra("date");
				dateText.setText(tempDate);
				if (!date.equals(tempDate)) {
					date = tempDate;
					tParams.setDate(date);
					if(!NetIOUtils.isNetworkAvailable(this)){
						NetIOUtils.showNoNetDialog(this);
					}else{
						searchTask = new trainSearchTask();
						searchTask.execute();
					}
					
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads listItem and sort_model from the background thread, then swaps in the result on the UI
	 * thread.
	 */
	class notifyTask extends
			AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(this);
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Integer... params) {
			// 根据车型排序
			int selected = params[0];
			// First filters by the chosen model, then orders by the key sortValues[selected]; e.g.
			// selected 3 orders by "costTimeDesc".
			ArrayList<HashMap<String, Object>> temp = TrainUtil.initDataByModel(
					sort_model, listItem);
			// 方法_按时间排序
			return TrainUtil.initDataByTime(sortValues[selected], temp, sortValues);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> re) {
			super.onPostExecute(re);
			showSortResult(re);
			// Dismisses and clears the shared dialog, so a later task can create its own.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

	}

	/**
	 * 发车时间升序为0,降序为1,历时升序为2,降序为3,价格升序为4,降序为5
	 */
	private void changeSortIco(int sortId) {
		ImageView timeImg = (ImageView) findViewById(R.id.sort_start_time_ico);
		ImageView costImg = (ImageView) findViewById(R.id.sort_time_ico);
		ImageView priceImg = (ImageView) findViewById(R.id.sort_price_ico);
		switch (sortId) {
		case 0:
			// 按时间升序
			timeImg.setBackgroundResource(R.drawable.time_up);
			costImg.setVisibility(View.GONE);
			priceImg.setVisibility(View.GONE);
			timeImg.setVisibility(View.VISIBLE);
			sortByTime.setBackgroundResource(R.drawable.expect_1_on);
			sortByPrice.setBackgroundResource(R.drawable.expect_1);
			sortByCostTime.setBackgroundResource(R.drawable.expect_1);
			
			break;
		case 1:
			// 按时间降序
			timeImg.setBackgroundResource(R.drawable.time_down);
			costImg.setVisibility(View.GONE);
			priceImg.setVisibility(View.GONE);
			timeImg.setVisibility(View.VISIBLE);
			sortByTime.setBackgroundResource(R.drawable.expect_1_on);
			sortByPrice.setBackgroundResource(R.drawable.expect_1);
			sortByCostTime.setBackgroundResource(R.drawable.expect_1);
			break;
		case 2:
			// 按历时升序
			costImg.setBackgroundResource(R.drawable.time_up);
			timeImg.setVisibility(View.GONE);
			priceImg.setVisibility(View.GONE);
			costImg.setVisibility(View.VISIBLE);
			sortByTime.setBackgroundResource(R.drawable.expect_1);
			sortByPrice.setBackgroundResource(R.drawable.expect_1);
			sortByCostTime.setBackgroundResource(R.drawable.expect_1_on);
			break;
		case 3:
			// 按历时降序
			costImg.setBackgroundResource(R.drawable.time_down);
			timeImg.setVisibility(View.GONE);
			priceImg.setVisibility(View.GONE);
			costImg.setVisibility(View.VISIBLE);
			sortByTime.setBackgroundResource(R.drawable.expect_1);
			sortByPrice.setBackgroundResource(R.drawable.expect_1);
			sortByCostTime.setBackgroundResource(R.drawable.expect_1_on);
			break;
		case 4:
			// 按价格升序
			timeImg.setVisibility(View.GONE);
			costImg.setVisibility(View.GONE);
			priceImg.setVisibility(View.VISIBLE);
			priceImg.setBackgroundResource(R.drawable.time_up);
			sortByTime.setBackgroundResource(R.drawable.expect_1);
			sortByPrice.setBackgroundResource(R.drawable.expect_1_on);
			sortByCostTime.setBackgroundResource(R.drawable.expect_1);
			break;
		case 5:
			// 按价格降序
			timeImg.setVisibility(View.GONE);
			costImg.setVisibility(View.GONE);
			priceImg.setVisibility(View.VISIBLE);
			priceImg.setBackgroundResource(R.drawable.time_down);
			sortByTime.setBackgroundResource(R.drawable.expect_1);
			sortByPrice.setBackgroundResource(R.drawable.expect_1_on);
			sortByCostTime.setBackgroundResource(R.drawable.expect_1);
			break;
		}

	}

	private void changeModelValue() {
		// Both branches end with the label showing sort_model's value.
		if (sort_model.equals(SORT_ALL)) {
			((TextView) findViewById(R.id.list_sort_btn)).setText(SORT_ALL);
		} else {
			((TextView) findViewById(R.id.list_sort_btn)).setText(sort_model);
		}
	}

	/**
	 * 生成车型选择列表,多于一种车型时首项为全部
	 */
	private void getTrainInfo() {
		// A single model gives a one-entry array with no "all" option. Three models give four
		// entries, with SORT_ALL at index 0. An empty set leaves infoType as it was.
		if (Constants.CURRENT_TRAIN_INFO.size() > 0) {
			if (Constants.CURRENT_TRAIN_INFO.size() == 1) {
				infoType = new String[1];
				for (String s : Constants.CURRENT_TRAIN_INFO) {
					infoType[0] = s;
				}
			} else {
				infoType = new String[Constants.CURRENT_TRAIN_INFO.size() + 1];
				infoType[0] = SORT_ALL;
				int i = 1;
				for (String s : Constants.CURRENT_TRAIN_INFO) {
					infoType[i] = s;
					i++;
				}
			}
		}
	}

	private void showSortInfoDialog() {
		// Marks the coming re-sort as a model choice, so an empty filter result keeps the activity
		// open.
		isSort = true;
		alertDialog = new AlertDialog.Builder(TrainListActivity.this)
				.setTitle("请选择车型")
				.setSingleChoiceItems(infoType, currentSelected,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Keeps the current order id and changes only the model filter.
								currentSelected = which;
								sort_model = infoType[which];
								sortNotify(currentSortId);
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	// 列车查询
	class trainSearchTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown only when the no-network check returns false.
			if(!NetIOUtils.showNoNetDialogForTask(TrainListActivity.this, searchTask)){
				showDialog(this);
			}
			
		}

		@Override
		protected String doInBackground(Void... params) {
			// Type 0 searches by cities, date and checi; type 1 by train number; any other value
			// by station. On an exception, result keeps its previous value.
			if (search_type == 0) {
				// 求两地列车
				try {
					result = TrainAccessor.getLine(TrainListActivity.this,
							tParams.getStart_city(), tParams.getEnd_city(),
							tParams.getDate(), tParams.getCheci());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (search_type == 1) {
				// 根据车次查询
				try {
					result = TrainAccessor.getTrain(TrainListActivity.this,
							tParams.getTrain());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 根据车站查询列车
				try {
					result = TrainAccessor.getStation(TrainListActivity.this,
							tParams.getStation());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The outcome travels through the result field, not this return value.
			return null;
		}

		@Override
		protected void onPostExecute(String re) {
			super.onPostExecute(re);

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			if (result != null) {
				// Stamps the result with the query's date and cities, since the detail screen
				// receives this object.
				result.setDate(tParams.getDate());
				result.setEndStation(tParams.getEnd_city());
				result.setStartStation(tParams.getStart_city());
				dateText.setText(result.getDate());
				listItem = TrainHandler.getListFromResult(result);
				// History is saved only for a non-empty search; a null checi stores "" as the
				// model.
				if (listItem.size() > 0) {
					// 保存历史纪录
					TrainUtil
							.setHistory(TrainListActivity.this, search_type,
									start, end, train, station,
									checi == null ? "" : TrainUtil.getTrainModel(checi));
					// Type 0 derives the initial model from checi, with TRAIN_MODEL_VALUES[0]
					// meaning all; type 1 takes the model of the first train; other types use all.
					if (search_type == 0) {
						if (checi.equals(TrainUtil.TRAIN_MODEL_VALUES[0])) {
							sort_model = SORT_ALL;
						}else{
							sort_model = TrainUtil.getTrainModel(checi);
						}
					} else if (search_type == 1) {
						sort_model = result.getTrain(0).getInfo();
					} else {
						sort_model = SORT_ALL;
					}
					// Resets the order to departure-ascending and the picker to index 0. The rows
					// are shown as TrainHandler built them, and filtering and ordering happen only
					// when notifyTask runs.
					currentSortId = 0;
					currentSelected = 0;
					sort_listItem = listItem;
					getTrainInfo();
					changeSortIco(currentSortId);
					changeModelValue();
					showSortResult(sort_listItem);
					hasResult = true;
					locViewShow();
				} else {
					hasResult = false;
					selectNoData(listItem);
				}
			} else {
				hasResult = false;
				selectNoData(listItem);
			}
		}
	}

	/**
	 * Creates an indeterminate, cancelable progress dialog and stores it in the shared field.
	 * Cancelling it cancels the given task if that task has not finished.
	 */
	private void showDialog(final AsyncTask at) {
		dialog = ProgressDialog.show(this, getString(R.string.loading_title),
				getString(R.string.loading_msg), true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(at.getStatus()!=AsyncTask.Status.FINISHED){
					at.cancel(true);
				}
			}
		});
	}

}
