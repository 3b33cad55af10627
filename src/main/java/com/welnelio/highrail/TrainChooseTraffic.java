/*
 * Lets the user pick one of up to eight delivery options for a train order and hands the choice
 * back to the calling screen. On creation, the eight rows of views are looked up and gathered into
 * arrays that share the same index. The previous choice is then read from the launching intent,
 * and a background task loads the options. When the task finishes, it fills one row per loaded
 * option, then setCheckBox and setIntroduceView bring the check marks, the visible description,
 * currentType and currentText in line with the selected index. Taps on a title or a check box go
 * through the same pair of calls, and the confirm button puts currentType and currentText into the
 * result and closes the screen.
 */
package com.welnelio.highrail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.Traffic;
import com.welnelio.highrail.model.TrafficSet;
import com.welnelio.highrail.util.NetIOUtils;

public class TrainChooseTraffic extends HighRailBaseActivity {
	/**
	 * Kept so onDestroy can cancel the load if it is still running; it is also passed to the
	 * network check in onPreExecute.
	 */
	private getTrafficTask trafficTask;// 异步获取配送方式
	private TextView traffic_introduce01, traffic_introduce02,
			traffic_introduce03, traffic_introduce04, traffic_introduce05,
			traffic_introduce06, traffic_introduce07, traffic_introduce08;// 详细信息
	private CheckBox checkBox01, checkBox02, checkBox03, checkBox04,
			checkBox05, checkBox06, checkBox07,checkBox08;
	private ViewGroup layout01,layout02,layout03,layout04,layout05,layout06,layout07,layout08 ;
	private TextView title01, title02, title03, title04, title05, title06,
	title07,title08, price01, price02, price03, price04, price05,
	price06, price07,price08;
	/**
	 * Entry i of checkBox, title, price, traffic and layout all belong to row i, which shows
	 * option i of the loaded list.
	 */
	private CheckBox[] checkBox;
	private TextView[] title,price,traffic;
	private ViewGroup[] layout;
	/**
	 * Index 0 to 7 of the highlighted row; the listeners write it and then call setCheckBox and
	 * setIntroduceView with it. Values outside that range fall through both switches and change
	 * nothing.
	 */
	private int selected = 0;// 记录当前选中的框框
	/**
	 * After start-up, only setCheckBox writes this, so it follows selected once a row is applied;
	 * it is sent back as the result's type.
	 */
	private int currentType = 0;// 记录当前配送方式
	/**
	 * Title text of the applied row, read from its title view, so it only holds the loaded title
	 * after onPostExecute has filled the titles.
	 */
	private String currentText;
	private Button trainOrderNext;

	private AlertDialog ad;
	private ProgressDialog mPd;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		setContentView(R.layout.train_choose_traffic);
		init(this, -1);

		// initView runs first because it checks the first box, whose listener can reset selected
		// and currentType to 0; the intent values below must overwrite that.
		initView();
		// 获取上次设定的配送方式
		final int traffic = getIntent().getIntExtra("traffic",-1);
		if(traffic == -1){
			currentType = 0;
			selected = 0;
		}else{
			currentType = traffic;
			selected = traffic;
		}
		// 异步获取配送方式及金额
		trafficTask = new getTrafficTask();
		// onPreExecute runs on the UI thread before execute returns, so trafficTask is already
		// assigned when it is passed to the network check.
		trafficTask.execute();
	}

	private void initView() {

		traffic_introduce01 = (TextView) findViewById(R.id.traffic_introduce01);
		traffic_introduce02 = (TextView) findViewById(R.id.traffic_introduce02);
		traffic_introduce03 = (TextView) findViewById(R.id.traffic_introduce03);
		traffic_introduce04 = (TextView) findViewById(R.id.traffic_introduce04);
		traffic_introduce05 = (TextView) findViewById(R.id.traffic_introduce05);
		traffic_introduce06 = (TextView) findViewById(R.id.traffic_introduce06);
		traffic_introduce07 = (TextView) findViewById(R.id.traffic_introduce07);
		traffic_introduce08 = (TextView) findViewById(R.id.traffic_introduce08);

		checkBox01 = (CheckBox) findViewById(R.id.traffic_checkbox01);
		checkBox02 = (CheckBox) findViewById(R.id.traffic_checkbox02);
		checkBox03 = (CheckBox) findViewById(R.id.traffic_checkbox03);
		checkBox04 = (CheckBox) findViewById(R.id.traffic_checkbox04);
		checkBox05 = (CheckBox) findViewById(R.id.traffic_checkbox05);
		checkBox06 = (CheckBox) findViewById(R.id.traffic_checkbox06);
		checkBox07 = (CheckBox) findViewById(R.id.traffic_checkbox07);
		checkBox08 = (CheckBox) findViewById(R.id.traffic_checkbox08);
		
		title01 = (TextView) findViewById(R.id.traffic_title01);
		title02 = (TextView) findViewById(R.id.traffic_title02);
		title03 = (TextView) findViewById(R.id.traffic_title03);
		title04 = (TextView) findViewById(R.id.traffic_title04);
		title05 = (TextView) findViewById(R.id.traffic_title05);
		title06 = (TextView) findViewById(R.id.traffic_title06);
		title07 = (TextView) findViewById(R.id.traffic_title07);
		title08 = (TextView) findViewById(R.id.traffic_title08);

		price01 = (TextView) findViewById(R.id.traffic01);
		price02 = (TextView) findViewById(R.id.traffic02);
		price03 = (TextView) findViewById(R.id.traffic03);
		price04 = (TextView) findViewById(R.id.traffic04);
		price05 = (TextView) findViewById(R.id.traffic05);
		price06 = (TextView) findViewById(R.id.traffic06);
		price07 = (TextView) findViewById(R.id.traffic07);
		price08 = (TextView) findViewById(R.id.traffic08);
		
		layout01 = (ViewGroup) findViewById(R.id.train_choose_traffic01);
		layout02 = (ViewGroup) findViewById(R.id.train_choose_traffic02);
		layout03 = (ViewGroup) findViewById(R.id.train_choose_traffic03);
		layout04 = (ViewGroup) findViewById(R.id.train_choose_traffic04);
		layout05 = (ViewGroup) findViewById(R.id.train_choose_traffic05);
		layout06 = (ViewGroup) findViewById(R.id.train_choose_traffic06);
		layout07 = (ViewGroup) findViewById(R.id.train_choose_traffic07);
		layout08 = (ViewGroup) findViewById(R.id.train_choose_traffic08);
		
		// These arrays are only read in onPostExecute, which walks them by list index.
		traffic = new TextView[]{traffic_introduce01,traffic_introduce02,traffic_introduce03,traffic_introduce04,traffic_introduce05,traffic_introduce06,traffic_introduce07,traffic_introduce08};
		title = new TextView[]{title01,title02,title03,title04,title05,title06,title07,title08};
		price = new TextView[]{price01,price02,price03,price04,price05,price06,price07,price08};
		layout = new ViewGroup[]{layout01,layout02,layout03,layout04,layout05,layout06,layout07,layout08};
		checkBox = new CheckBox[]{checkBox01,checkBox02,checkBox03,checkBox04,checkBox05,checkBox06,checkBox07,checkBox08};
		
		// 添加单选按钮监听事件
		checkBox01.setOnCheckedChangeListener(new MyCheckBoxListener());
		checkBox02.setOnCheckedChangeListener(new MyCheckBoxListener());
		checkBox03.setOnCheckedChangeListener(new MyCheckBoxListener());
		checkBox04.setOnCheckedChangeListener(new MyCheckBoxListener());
		checkBox05.setOnCheckedChangeListener(new MyCheckBoxListener());
		checkBox06.setOnCheckedChangeListener(new MyCheckBoxListener());
		checkBox07.setOnCheckedChangeListener(new MyCheckBoxListener());
		checkBox08.setOnCheckedChangeListener(new MyCheckBoxListener());
		// 默认选中第一项
		checkBox01.setChecked(true);

		// 确定按钮
		trainOrderNext = (Button) findViewById(R.id.train_choose_traffic_next);
		// The confirm button and all eight titles share myListener, which tells them apart by view
		// id.
		trainOrderNext.setOnClickListener(new myListener());
		
		title01.setOnClickListener(new myListener());
		title02.setOnClickListener(new myListener());
		title03.setOnClickListener(new myListener());
		title04.setOnClickListener(new myListener());
		title05.setOnClickListener(new myListener());
		title06.setOnClickListener(new myListener());
		title07.setOnClickListener(new myListener());
		title08.setOnClickListener(new myListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses the load-failure dialog if it is still showing when the screen returns to the
		// foreground.
		if (ad != null && ad.isShowing()) {
			ad.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The progress dialog is dismissed here as well as in onPostExecute, so it goes away
		// whichever happens first.
		if (mPd != null) {
			mPd.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the background thread if it is running, and AsyncTask then calls
		// onCancelled instead of onPostExecute, so the result is not applied to the views after
		// destroy.
		if (trafficTask != null
				&& trafficTask.getStatus() != AsyncTask.Status.FINISHED) {
			trafficTask.cancel(true);
		}
	}

	/**
	 * 根据选择的框显示内容
	 * 
	 * @param selected
	 *            框编号
	 */
	private void setIntroduceView(int selected) {
		// Shows only the description of row selected and hides the other seven; an index outside 0
		// to 7 leaves every description as it was. Example: selected 5 shows traffic_introduce06
		// alone.
		switch (selected) {
		case 0:
			traffic_introduce01.setVisibility(View.VISIBLE);
			traffic_introduce02.setVisibility(View.GONE);
			traffic_introduce03.setVisibility(View.GONE);
			traffic_introduce04.setVisibility(View.GONE);
			traffic_introduce05.setVisibility(View.GONE);
			traffic_introduce06.setVisibility(View.GONE);
			traffic_introduce07.setVisibility(View.GONE);
			traffic_introduce08.setVisibility(View.GONE);
			break;
		case 1:
			traffic_introduce01.setVisibility(View.GONE);
			traffic_introduce02.setVisibility(View.VISIBLE);
			traffic_introduce03.setVisibility(View.GONE);
			traffic_introduce04.setVisibility(View.GONE);
			traffic_introduce05.setVisibility(View.GONE);
			traffic_introduce06.setVisibility(View.GONE);
			traffic_introduce07.setVisibility(View.GONE);
			traffic_introduce08.setVisibility(View.GONE);
			break;
		case 2:
			traffic_introduce01.setVisibility(View.GONE);
			traffic_introduce02.setVisibility(View.GONE);
			traffic_introduce03.setVisibility(View.VISIBLE);
			traffic_introduce04.setVisibility(View.GONE);
			traffic_introduce05.setVisibility(View.GONE);
			traffic_introduce06.setVisibility(View.GONE);
			traffic_introduce07.setVisibility(View.GONE);
			traffic_introduce08.setVisibility(View.GONE);
			break;
		case 3:
			traffic_introduce01.setVisibility(View.GONE);
			traffic_introduce02.setVisibility(View.GONE);
			traffic_introduce03.setVisibility(View.GONE);
			traffic_introduce04.setVisibility(View.VISIBLE);
			traffic_introduce05.setVisibility(View.GONE);
			traffic_introduce06.setVisibility(View.GONE);
			traffic_introduce07.setVisibility(View.GONE);
			traffic_introduce08.setVisibility(View.GONE);
			break;
		case 4:
			traffic_introduce01.setVisibility(View.GONE);
			traffic_introduce02.setVisibility(View.GONE);
			traffic_introduce03.setVisibility(View.GONE);
			traffic_introduce04.setVisibility(View.GONE);
			traffic_introduce05.setVisibility(View.VISIBLE);
			traffic_introduce06.setVisibility(View.GONE);
			traffic_introduce07.setVisibility(View.GONE);
			traffic_introduce08.setVisibility(View.GONE);
			break;
		case 5:
			traffic_introduce01.setVisibility(View.GONE);
			traffic_introduce02.setVisibility(View.GONE);
			traffic_introduce03.setVisibility(View.GONE);
			traffic_introduce05.setVisibility(View.GONE);
			traffic_introduce04.setVisibility(View.GONE);
			traffic_introduce06.setVisibility(View.VISIBLE);
			traffic_introduce07.setVisibility(View.GONE);
			traffic_introduce08.setVisibility(View.GONE);
			break;
		case 6:
			traffic_introduce01.setVisibility(View.GONE);
			traffic_introduce02.setVisibility(View.GONE);
			traffic_introduce03.setVisibility(View.GONE);
			traffic_introduce06.setVisibility(View.GONE);
			traffic_introduce05.setVisibility(View.GONE);
			traffic_introduce04.setVisibility(View.GONE);
			traffic_introduce07.setVisibility(View.VISIBLE);
			traffic_introduce08.setVisibility(View.GONE);
			break;
		case 7:
			traffic_introduce01.setVisibility(View.GONE);
			traffic_introduce02.setVisibility(View.GONE);
			traffic_introduce03.setVisibility(View.GONE);
			traffic_introduce07.setVisibility(View.GONE);
			traffic_introduce05.setVisibility(View.GONE);
			traffic_introduce06.setVisibility(View.GONE);
			traffic_introduce04.setVisibility(View.GONE);
			traffic_introduce08.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * 根据选择的框显示选中状态
	 * 
	 * @param selectId
	 *            框编号
	 */
	private void setCheckBox(int selectId) {
		// Makes selectId the single checked box and records its index and title in currentType and
		// currentText. Each setChecked that changes a box's state fires MyCheckBoxListener, which
		// calls back into this method. An unchecked box does not move selected, so the nested
		// calls settle on the same index. Unknown indexes change nothing.
		switch (selectId) {
		case 0:
			checkBox01.setChecked(true);
			checkBox02.setChecked(false);
			checkBox03.setChecked(false);
			checkBox04.setChecked(false);
			checkBox05.setChecked(false);
			checkBox06.setChecked(false);
			checkBox07.setChecked(false);
			checkBox08.setChecked(false);
			currentType = 0;
			// Read from the view, so this is the loaded title only if onPostExecute has already
			// set it; before that it is whatever the layout holds.
			currentText = title01.getText().toString();
			break;
		case 1:
			checkBox02.setChecked(true);
			checkBox01.setChecked(false);
			checkBox03.setChecked(false);
			checkBox04.setChecked(false);
			checkBox05.setChecked(false);
			checkBox06.setChecked(false);
			checkBox07.setChecked(false);
			checkBox08.setChecked(false);
			currentType = 1;
			currentText = title02.getText().toString();
			break;
		case 2:
			checkBox03.setChecked(true);
			checkBox02.setChecked(false);
			checkBox01.setChecked(false);
			checkBox04.setChecked(false);
			checkBox05.setChecked(false);
			checkBox06.setChecked(false);
			checkBox07.setChecked(false);
			checkBox08.setChecked(false);
			currentType = 2;
			currentText = title03.getText().toString();
			break;
		case 3:
			checkBox04.setChecked(true);
			checkBox02.setChecked(false);
			checkBox03.setChecked(false);
			checkBox01.setChecked(false);
			checkBox05.setChecked(false);
			checkBox06.setChecked(false);
			checkBox07.setChecked(false);
			checkBox08.setChecked(false);
			currentType = 3;
			currentText = title04.getText().toString();
			break;
		case 4:
			checkBox05.setChecked(true);
			checkBox02.setChecked(false);
			checkBox03.setChecked(false);
			checkBox01.setChecked(false);
			checkBox04.setChecked(false);
			checkBox06.setChecked(false);
			checkBox07.setChecked(false);
			checkBox08.setChecked(false);
			currentType = 4;
			currentText = title05.getText().toString();
			break;
		case 5:
			checkBox06.setChecked(true);
			checkBox02.setChecked(false);
			checkBox03.setChecked(false);
			checkBox01.setChecked(false);
			checkBox05.setChecked(false);
			checkBox04.setChecked(false);
			checkBox07.setChecked(false);
			checkBox08.setChecked(false);
			currentType = 5;
			currentText = title06.getText().toString();
			break;
		case 6:
			checkBox07.setChecked(true);
			checkBox02.setChecked(false);
			checkBox03.setChecked(false);
			checkBox01.setChecked(false);
			checkBox04.setChecked(false);
			checkBox06.setChecked(false);
			checkBox05.setChecked(false);
			checkBox08.setChecked(false);
			currentType = 6;
			currentText = title07.getText().toString();
			break;
		case 7:
			checkBox08.setChecked(true);
			checkBox02.setChecked(false);
			checkBox03.setChecked(false);
			checkBox01.setChecked(false);
			checkBox05.setChecked(false);
			checkBox06.setChecked(false);
			checkBox07.setChecked(false);
			checkBox04.setChecked(false);
			currentType = 7;
			currentText = title08.getText().toString();
			break;
		default:
			break;
		}
	}

	/**
	 * 异步获取配送方式
	 * 
	 */
	class getTrafficTask extends AsyncTask<Void, Void, TrafficSet> {
		/**
		 * Runs on the UI thread before the load; a progress dialog is shown only when the network
		 * helper returns false for this task. setCancelable(true) lets Back close the dialog, and
		 * no cancel listener is attached, so the task keeps running.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 判断是否有网络
			if (!NetIOUtils.showNoNetDialogForTask(TrainChooseTraffic.this,
					trafficTask)) {
				try {
					mPd = ProgressDialog.show(TrainChooseTraffic.this, "请稍后",
							"数据处理中...");
					mPd.setCancelable(true);
				} catch (Exception e) {

				}
			}
		}

		@Override
		protected TrafficSet doInBackground(Void... params) {
			// Runs off the UI thread; onPostExecute treats a null result as a failed load.
			return TrainAccessor.getTraffic(TrainChooseTraffic.this);
		}

		@Override
		protected void onPostExecute(TrafficSet trafficSet) {
			if (trafficSet != null) {
				// 设置配送方式详情
				int length = trafficSet.getTrainLists().size();
				for(int i = 0;i<length;i++){
					Traffic t = trafficSet.getTrainLists().get(i);
					layout[i].setVisibility(View.VISIBLE);
					String ti = t.getTitle();
					String text = t.getText();
					// replaceAll treats "\r" as a regex matching a carriage return, so
					// "Fast\r\nSafe" becomes "Fast\nSafe" and the line feed stays.
					ti = ti.replaceAll("\r", "");
					text = text.replaceAll("\r", "");
					title[i].setText(ti);
					traffic[i].setText(text);
					// The price text is the rmb string resource followed directly by whatever
					// getPrice returns.
					price[i].setText(getString(R.string.rmb)+t.getPrice());	
					// 如果是上次设定的配送方式,设置已选定
					if(i == currentType){
						checkBox[i].setChecked(true);
					}
				}
				// Applied after the loop so currentText is read from a title that has just been
				// filled; without it, currentText could still hold text read before the titles
				// were set.
				setCheckBox(selected);
				setIntroduceView(selected);
			} else {
				// On failure, the dialog's only button closes the screen without calling
				// setResult, so the caller receives RESULT_CANCELED.
				ad = new AlertDialog.Builder(TrainChooseTraffic.this).setTitle(
						R.string.alert_dialog_tip).setMessage("获取配送方式失败，请重新获取!").setPositiveButton(
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TrainChooseTraffic.this.finish();
							}
						}).create();
				ad.show();
			}
			// Reached in both branches, so the progress dialog goes away whether the load worked
			// or not.
			if (mPd != null) {
				mPd.dismiss();
			}
		}

	}

	/**
	 * Handles the eight title views and the confirm button by view id; tapping a title selects its
	 * row the same way checking its box does.
	 */
	class myListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.traffic_title01:
				selected = 0;
				setCheckBox(selected);
				setIntroduceView(selected);
				break;
			case R.id.traffic_title02:
				selected = 1;
				setCheckBox(selected);
				setIntroduceView(selected);
				break;
			case R.id.traffic_title03:
				selected = 2;
				setCheckBox(selected);
				setIntroduceView(selected);
				break;
			case R.id.traffic_title04:
				selected = 3;
				setCheckBox(selected);
				setIntroduceView(selected);
				break;
			case R.id.traffic_title05:
				selected = 4;
				setCheckBox(selected);
				setIntroduceView(selected);
				break;
			case R.id.traffic_title06:
				selected = 5;
				setCheckBox(selected);
				setIntroduceView(selected);
				break;
			case R.id.traffic_title07:
				selected = 6;
				setCheckBox(selected);
				setIntroduceView(selected);
				break;
			case R.id.traffic_title08:
				selected = 7;
				setCheckBox(selected);
				setIntroduceView(selected);
				break;
			case R.id.train_choose_traffic_next:
				// The result carries the type as a decimal string (currentType 4 becomes "4") and
				// the title text of the chosen row; setResult hands this intent back to the
				// activity that started this one for a result.
				Intent intent = new Intent(TrainChooseTraffic.this,
						TrainOrderActivity.class);
				intent.putExtra("traffic_type", currentType + "");
				intent.putExtra("traffic_text", currentText);
				TrainChooseTraffic.this.setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}

	}

	/**
	 * Only a box becoming checked moves selected; an uncheck leaves it alone. The setCheckBox call
	 * at the end then rechecks the selected box, so tapping the checked box does not leave the
	 * list with none checked.
	 */
	class MyCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.traffic_checkbox01:
				if (checkBox01.isChecked()) {
					selected = 0;
				}
				break;
			case R.id.traffic_checkbox02:
				if (checkBox02.isChecked()) {
					selected = 1;
				}
				break;
			case R.id.traffic_checkbox03:
				if (checkBox03.isChecked()) {
					selected = 2;
				}
				break;
			case R.id.traffic_checkbox04:
				if (checkBox04.isChecked()) {
					selected = 3;
				}
				break;
			case R.id.traffic_checkbox05:
				if (checkBox05.isChecked()) {
					selected = 4;
				}
				break;
			case R.id.traffic_checkbox06:
				if (checkBox06.isChecked()) {
					selected = 5;
				}
				break;
			case R.id.traffic_checkbox07:
				if (checkBox07.isChecked()) {
					selected = 6;
				}
				break;
			case R.id.traffic_checkbox08:
				if (checkBox08.isChecked()) {
					selected = 7;
				}
				break;
			default:
				break;
			}
			// Runs for both checks and unchecks; it unchecks the other boxes, which re-enters this
			// method for each box whose state changes, with selected already fixed.
			setCheckBox(selected);
			setIntroduceView(selected);
		}

	}
}
