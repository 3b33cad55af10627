/*
 * Home search screen of the rail app, offering three search modes: by line (start and end station,
 * train type, date), by train number, and by station. The last form values are restored from a
 * preference file in onCreate and saved in onPause and on exit. A bulletin is fetched in a
 * background task into an application-wide holder when none exists, then rendered into the
 * callboard area. Taps go through onClick to picker activities, whose results return through
 * onActivityResult keyed by view id. search validates the active mode's fields and starts
 * TrainListActivity with a bundle under "trainSearch".
 */
package com.welnelio.highrail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.highrail.base.HighRailBaseActivity;
import com.welnelio.highrail.http.TrainAccessor;
import com.welnelio.highrail.model.CallBoard;
import com.welnelio.highrail.util.DateUtil;
import com.welnelio.highrail.util.ImageLoader;
import com.welnelio.highrail.util.ImageUtils;
import com.welnelio.highrail.util.NetIOUtils;
import com.welnelio.highrail.util.TextWatcherHelper;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.highrail.view.ScrollForeverTextView;
import com.welnelio.shareModule.LoginActivity;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.entities.UserInfo;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.statapi.StatApi;
import com.mellerex.network.stat.NetStat;

/**
 * Acts as click and focus listener for its own views, so onClick and onFocusChange both dispatch
 * on the view id.
 */
public class LauncherActivity extends HighRailBaseActivity implements
		OnClickListener, OnFocusChangeListener {

	private TextView start_city;
	private TextView end_city;
	private TextView station;
	private EditText train;
	private TextView date;
	private TextView mCheci;
	private TextView tLine;
	private TextView tTrain;
	private TextView tStation;
	private RelativeLayout mDateViewGroup;
	private ViewGroup mLineViewGroupFrom;
	private ViewGroup mLineViewGroupTo;
	private ViewGroup mTrainViewGroup;
	private ViewGroup mStationViewGroup;
	private RelativeLayout mCheciViewGroup;
	private RelativeLayout mBottomViewGroup;
	private Button mSearchBtn;
	private Button mTransitBtn;
	private Button mHistoryBtn;
	private TextView loginBtn;
	private TextView loginInfo;
	private TextView bottomText;
	private TextView mAdviseTime;
	private ScrollForeverTextView mAdvise;
	private ViewGroup mAdviseLayout;
	private ViewGroup mLineBtn;
	private ViewGroup mTrainBtn;
	private ViewGroup mStationBtn;

	/**
	 * Login state for the screen: null means logged out. setLoginInfo refreshes it from LoginUtil,
	 * and the logout branch of onClick clears it.
	 */
	UserInfo userInfo;

	/**
	 * Bulletin written by getInfoTask on a background thread and also stored on the application
	 * object, which setCallBoardAD reads on the UI thread.
	 */
	private CallBoard mCallBoard = null;

	/**
	 * Mode codes that match the case labels in changeBtn and search, and the leading "0", "1", "2"
	 * field of each history entry parsed in showHistoryDialog.
	 */
	public static int SEARCH_LINE = 0;
	public static int SEARCH_TRAIN = 1;
	public static int SEARCH_STATION = 2;

	/**
	 * Starts at 0 (line search); also chooses which history list showHistoryDialog loads and
	 * clears.
	 */
	private int search_type = 0;

	/**
	 * Label put back on loginBtn whenever no user is logged in.
	 */
	String logStr = "注册/登录";
	/**
	 * Preference file holding the last-used form values, read by getDefaultValues and written by
	 * setDefaultValues.
	 */
	String DEFAULT_SETTING = "defaultVaules";
	public static String SP_SPLIT = "&";
	/**
	 * Loading dialog for getInfoTask; onPostExecute dismisses and nulls it, and onDestroy
	 * dismisses it if still showing.
	 */
	private static ProgressDialog progress;
	/**
	 * Holds only the most recent dialog from showCheCiDialog, showHistoryDialog or showExitDialog,
	 * since each replaces the reference; onResume and onDestroy act on that last one.
	 */
	private AlertDialog ad;

	/**
	 * Created in onResume only while the application holds no bulletin, and cancelled in
	 * onDestroy.
	 */
	private getInfoTask getinfoTask;

	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_search);
		Log.setApplicationInfo(getApplicationInfo());
		init(this, 0);
		// Must run before getDefaultValues and setCallBoardAD, which write into the views looked
		// up here.
		initView();
		CheckUpdate checkUpdate = new CheckUpdate(LauncherActivity.this);
		// Runs the update check in its automatic mode each time the activity is created.
		checkUpdate.startUpdate(Constant.UPDATE_AUTO);

		addTextWatcher();

		// Overwrites the fields initView left in the layout, but not the date, which keeps the
		// tomorrow value set in initView.
		getDefaultValues();
		// On a first launch the application holds no bulletin yet, so the callboard stays hidden
		// until getInfoTask finishes and calls this again.
		setCallBoardAD();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a login finished in LoginActivity shows without
		// recreating the activity.
		setLoginInfo();
		// Once a fetched bulletin is stored, later resumes skip the network; a null result leaves
		// this branch active for the next resume.
		if (((CTApplication) getApplication()).getmCallBoard() == null) {
			if (getinfoTask != null)
				getinfoTask = null;
			getinfoTask = new getInfoTask();
			getinfoTask.execute();
		}
		// A dialog still open when the screen comes back is dismissed and shown again.
		if (ad != null && ad.isShowing()) {
			ad.dismiss();
			ad.show();
		}
	}

	@Override
	public void onPause() {
		// Saved before the base pause so the form survives the process being killed while in the
		// background.
		setDefaultValues();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Dialogs are closed here so none stays attached to the window of a destroyed activity.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		if (ad != null && ad.isShowing()) {
			ad.dismiss();
		}
		if (getinfoTask != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so setCallBoardAD
			// will not touch the views of this destroyed screen.
			getinfoTask.cancel(true);
		}
		super.onDestroy();
	}


	/**
	 * CLEAR_TOP drops any activities above an existing instance of this screen, and the calling
	 * activity is finished so back does not return to it.
	 */
	public static void launch(Activity activity) {
		Intent intent=new Intent(activity,LauncherActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Looks up the form views and registers listeners. onActivityResult calls it again for the
	 * layout request code, so every line here must tolerate being repeated.
	 */
	private void initView() {
		mLineViewGroupTo = (ViewGroup) findViewById(R.id.to_station);
		mLineViewGroupFrom = (ViewGroup) findViewById(R.id.from_station);
		mTrainViewGroup = (ViewGroup) findViewById(R.id.train);
		mStationViewGroup = (ViewGroup) findViewById(R.id.station);
		mDateViewGroup = (RelativeLayout) findViewById(R.id.date_rela);
		mCheciViewGroup = (RelativeLayout) findViewById(R.id.checi_rela);
		mBottomViewGroup = (RelativeLayout) findViewById(R.id.train_search_buttom);
		mLineBtn = (ViewGroup) findViewById(R.id.search_by_line);
		mTrainBtn = (ViewGroup) findViewById(R.id.search_by_train);
		mStationBtn = (ViewGroup) findViewById(R.id.search_by_station);
		mSearchBtn = (Button) findViewById(R.id.train_search_btn);
		mHistoryBtn = (Button) findViewById(R.id.train_history_search);
		tLine = (TextView) findViewById(R.id.train_line_title);
		tTrain = (TextView) findViewById(R.id.train_train_title);
		tStation = (TextView) findViewById(R.id.train_station_title);
		mCheci = (TextView) findViewById(R.id.checi);
		bottomText = (TextView) findViewById(R.id.launcher_infomation);

		start_city = (TextView) findViewById(R.id.start_city);
		end_city = (TextView) findViewById(R.id.end_city);
		station = (TextView) findViewById(R.id.train_station);
		train = (EditText) findViewById(R.id.train_no);
		date = (TextView) findViewById(R.id.date);
		// The date starts as tomorrow: DateUtil.addDay applied to today's date with 1.
		date.setText(DateUtil.addDay(DateUtil.getDate(), 1));
		loginBtn = (TextView) findViewById(R.id.loginBtn);
		loginInfo = (TextView) findViewById(R.id.login_info);

		// The swap control reuses the backBtn id; onClick routes R.id.backBtn to
		// changeStartAndEndStation.
		mTransitBtn = (Button) findViewById(R.id.backBtn);

		mLineBtn.setOnClickListener(this);
		mTrainBtn.setOnClickListener(this);
		mStationBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		// Focus listeners let a tab change the mode when it gains focus without a tap, handled in
		// onFocusChange.
		mLineBtn.setOnFocusChangeListener(this);
		mTrainBtn.setOnFocusChangeListener(this);
		mStationBtn.setOnFocusChangeListener(this);
		mTransitBtn.setOnClickListener(this);
		mHistoryBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);

		// The row containers receive the clicks, and their ids double as request codes for the
		// picker activities.
		mLineViewGroupTo.setOnClickListener(this);
		mLineViewGroupFrom.setOnClickListener(this);
		mStationViewGroup.setOnClickListener(this);
		mCheciViewGroup.setOnClickListener(this);
		mDateViewGroup.setOnClickListener(this);

	}

	private void setFocusOrientation() {
	}

	private void setCallBoardAD() {
		// Reads the application's bulletin rather than the field, so it shows whatever getInfoTask
		// last published. The callboard views are looked up again on each call.
		mCallBoard = ((CTApplication) getApplication()).getmCallBoard();
		mAdviseLayout = (ViewGroup) findViewById(R.id.callboard);
		mAdvise = (ScrollForeverTextView) findViewById(R.id.advise);
		mAdviseTime = (TextView) findViewById(R.id.advise_time);
		// Down darkens the text; up restores the green and opens CallBoardActivity. Returning true
		// consumes every event, so the text view's own touch handling never runs.
		mAdvise.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mAdvise.setTextColor(Color.BLACK);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mAdvise.setTextColor(0xFF295B0A);
					Intent intent = new Intent(LauncherActivity.this,
							CallBoardActivity.class);
					startActivity(intent);
				}
				return true;
			}
		});
		// Only result code "0" counts as valid. A null bulletin or any other code hides the whole
		// callboard and leaves bottomText as it was.
		if (mCallBoard != null && "0".equals(mCallBoard.getResultCode())) {
			// 信息有效，显示公告
			mAdviseLayout.setVisibility(View.VISIBLE);
			mAdvise.setText(mCallBoard.getTitle());
			mAdviseTime.setText(mCallBoard.getTimedesc());
			bottomText.setText(mCallBoard.getOtherdesc());
		} else {
			mAdviseLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Value code paired with the label in mCheci, loaded from preferences and set by
	 * showCheCiDialog.
	 */
	private String currentCheCiValue;

	/**
	 * Shows the rows of the current search_type, anchors the bottom block below that mode's last
	 * row, and highlights the chosen tab. isOnclick is true for taps, which also move focus into
	 * the mode's first field.
	 */
	private void changeBtn(boolean isOnclick) {

		switch (search_type) {
		case 0:
			mLineViewGroupTo.setVisibility(View.VISIBLE);
			mLineViewGroupFrom.setVisibility(View.VISIBLE);
			mStationViewGroup.setVisibility(View.GONE);
			mTrainViewGroup.setVisibility(View.GONE);
			mCheciViewGroup.setVisibility(View.VISIBLE);
			mDateViewGroup.setVisibility(View.VISIBLE);
			// Rules are added to the existing layout params. In line mode the type row goes below
			// the end station row and the bottom block below the date row.
			RelativeLayout.LayoutParams checiLayoutParams = (RelativeLayout.LayoutParams) mCheciViewGroup
					.getLayoutParams();
			RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) mBottomViewGroup
					.getLayoutParams();
			checiLayoutParams.addRule(RelativeLayout.BELOW, mLineViewGroupTo
					.getId());
			bottomLayoutParams.addRule(RelativeLayout.BELOW, mDateViewGroup
					.getId());

			mTransitBtn.setVisibility(View.VISIBLE);
			if (isOnclick) {
				start_city.requestFocus();
			}
			mLineBtn.setBackgroundResource(R.drawable.btn_tab_selector);
			mTrainBtn.setBackgroundResource(R.drawable.tab_off);
			mStationBtn.setBackgroundResource(R.drawable.tab_off);
			tLine.setTextColor(getResources().getColor(R.color.green2));
			tTrain.setTextColor(Color.WHITE);
			tStation.setTextColor(Color.WHITE);
			break;
		case 1:
			// Train mode hides every line-mode row and the swap button, leaving only the train
			// number row above the bottom block.
			mLineViewGroupTo.setVisibility(View.GONE);
			mLineViewGroupFrom.setVisibility(View.GONE);
			mStationViewGroup.setVisibility(View.GONE);
			mTrainViewGroup.setVisibility(View.VISIBLE);
			mCheciViewGroup.setVisibility(View.GONE);
			mDateViewGroup.setVisibility(View.GONE);
			bottomLayoutParams = (RelativeLayout.LayoutParams) mBottomViewGroup
					.getLayoutParams();
			bottomLayoutParams.addRule(RelativeLayout.BELOW, mTrainViewGroup
					.getId());

			mTransitBtn.setVisibility(View.GONE);
			if (isOnclick) {
				train.requestFocus();
			}
			mLineBtn.setBackgroundResource(R.drawable.tab_off);
			mTrainBtn.setBackgroundResource(R.drawable.btn_tab_selector);
			mStationBtn.setBackgroundResource(R.drawable.tab_off);
			tLine.setTextColor(Color.WHITE);
			tTrain.setTextColor(getResources().getColor(R.color.green2));
			tStation.setTextColor(Color.WHITE);
			break;
		case 2:
			// Station mode mirrors train mode, with only the station row left visible.
			mLineViewGroupTo.setVisibility(View.GONE);
			mLineViewGroupFrom.setVisibility(View.GONE);
			mStationViewGroup.setVisibility(View.VISIBLE);
			mTrainViewGroup.setVisibility(View.GONE);
			mCheciViewGroup.setVisibility(View.GONE);
			mDateViewGroup.setVisibility(View.GONE);
			bottomLayoutParams = (RelativeLayout.LayoutParams) mBottomViewGroup
					.getLayoutParams();
			bottomLayoutParams.addRule(RelativeLayout.BELOW, mStationViewGroup
					.getId());

			mTransitBtn.setVisibility(View.GONE);
			if (isOnclick) {
				station.requestFocus();
			}
			mLineBtn.setBackgroundResource(R.drawable.tab_off);
			mTrainBtn.setBackgroundResource(R.drawable.tab_off);
			mStationBtn.setBackgroundResource(R.drawable.btn_tab_selector);
			tLine.setTextColor(Color.WHITE);
			tTrain.setTextColor(Color.WHITE);
			tStation.setTextColor(getResources().getColor(R.color.green2));
			break;
		}
		setFocusOrientation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			// When logged out, opens LoginActivity unless LoginUtil already reports a login. When
			// logged in, the same button logs out.
			if (userInfo == null) {
				if (!LoginUtil.isLogin(this)) {
					Intent loginIntent = new Intent(this, LoginActivity.class);
					startActivity(loginIntent);
				}
			} else {
				// Logout resets the button and welcome text and clears the stored login and user
				// info. It calls hallLoginOut when getSingleSharedPreferences returns true, and
				// sets the "check" flag in LoginParams to false.
				loginBtn.setText(logStr);
				loginInfo.setVisibility(View.GONE);
				userInfo = null;
				LoginUtil.setLogin(LauncherActivity.this, false);
				LoginUtil.setUserInfo(LauncherActivity.this, null);
				if (LoginUtil.getSingleSharedPreferences(LauncherActivity.this)) {
					LoginUtil.hallLoginOut(LauncherActivity.this);
				}
				SharedPreferences setting = getSharedPreferences(
						"LoginParams", Context.MODE_PRIVATE);
				setting.edit().putBoolean("check", false).commit();
			}
			break;
		case R.id.search_by_line:
			search_type = SEARCH_LINE;
			changeBtn(true);
			break;
		case R.id.search_by_train:
			search_type = SEARCH_TRAIN;
			changeBtn(true);
			break;
		case R.id.search_by_station:
			search_type = SEARCH_STATION;
			changeBtn(true);
			break;
		// Each station picker gets the field's current text and the row id; onActivityResult gets
		// the id back as the request code and uses it to choose which field to fill.
		case R.id.station:
			ChangeStationActivity.launch(this, station.getText().toString(),
					v.getId());
			break;
		case R.id.from_station:
			ChangeStationActivity.launch(this, start_city.getText().toString(),
					v.getId());
			break;
		case R.id.to_station:
			ChangeStationActivity.launch(this, end_city.getText().toString(),
					v.getId());
			break;
		case R.id.backBtn:
			changeStartAndEndStation();
			break;
		case R.id.checi_rela:
			showCheCiDialog();
			break;
		case R.id.date_rela:
			Intent intentDate = new Intent(LauncherActivity.this,
					SelectCalendarActivity.class);
			intentDate.putExtra("SelectedTime", date.getText().toString());
			// The calendar receives the shown date as "SelectedTime" and returns its choice as the
			// "date" extra.
			startActivityForResult(intentDate, v.getId());
			break;
		case R.id.train_search_btn:
			search(search_type);
			break;
		case R.id.train_history_search:
			showHistoryDialog();
			break;
		}
	}

	/**
	 * Also called from onResume and onActivityResult, so the button label always follows the
	 * stored login.
	 */
	public void setLoginInfo() {
		userInfo = LoginUtil.getUserInfo(this);
		if (userInfo == null) {
			loginBtn.setText(logStr);
			loginInfo.setVisibility(View.GONE);
		} else {
			loginBtn.setText("注销");
			loginInfo.setVisibility(View.VISIBLE);
			// The name comes from the realname field of the stored user info, followed by trailing
			// spaces.
			loginInfo.setText("欢迎您," + userInfo.realname + "   ");
		}
	}

	private void getDefaultValues() {
		// Each key has a fixed fallback used on first run. The type value falls back to an empty
		// string, while its label has a non-empty default.
		SharedPreferences setting = getSharedPreferences(DEFAULT_SETTING, Context.MODE_PRIVATE);
		String startCity = setting.getString("defaultStartCity", "上海");
		String endCity = setting.getString("defaultEndCity", "北京");
		String stationName = setting.getString("defaultStation", "上海");
		String trainNo = setting.getString("defaultTrain", "G12");
		String checi = setting.getString("defaultCheci", "所有");
		String checi_value = setting.getString("defaultCheciValue", "");
		start_city.setText(startCity);
		end_city.setText(endCity);
		station.setText(stationName);
		train.setText(trainNo);
		mCheci.setText(checi);
		currentCheCiValue = checi_value;
	}

	/**
	 * Writes only non-empty fields, so a cleared field keeps its last saved value. Start and end
	 * are saved together, and only when both are filled.
	 */
	private void setDefaultValues() {
		SharedPreferences setting = getSharedPreferences(DEFAULT_SETTING, Context.MODE_PRIVATE);
		if (start_city.getText() != null
				&& !start_city.getText().toString().equals("")
				&& end_city.getText() != null
				&& !end_city.getText().toString().equals("")) {
			setting.edit()
					.putString("defaultStartCity",
							start_city.getText().toString())
					.putString("defaultEndCity", end_city.getText().toString())
					.commit();
		}

		if (station.getText() != null
				&& !station.getText().toString().equals("")) {
			setting.edit()
					.putString("defaultStation", station.getText().toString())
					.commit();
		}
		if (train.getText() != null && !train.getText().toString().equals("")) {
			setting.edit()
					.putString("defaultTrain", train.getText().toString())
					.commit();
		}
		if (mCheci.getText() != null && !mCheci.getText().toString().equals("")) {
			setting.edit()
					.putString("defaultCheci", mCheci.getText().toString())
					.commit();
			// The stored type value is derived from the label through
			// TrainUtil.getTrainModelValue, not copied from currentCheCiValue.
			setting.edit()
					.putString(
							"defaultCheciValue",
							TrainUtil.getTrainModelValue(mCheci.getText()
									.toString())).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only RESULT_OK results are applied; each branch below handles one request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == R.id.date_rela) {
				date.setText(intent.getStringExtra("date"));
			}
			// A result under the layout id rebuilds view lookups, login state and the text
			// watcher.
			if (requestCode == R.layout.train_search) {
				initView();
				setLoginInfo();
				addTextWatcher();
			}
			// The pickers return the chosen name in the "station" extra; the request code decides
			// whether it fills start, end or station.
			if (requestCode == R.id.from_station) {
				String stationName = intent.getStringExtra("station");
				start_city.setText(stationName);
			}

			if (requestCode == R.id.to_station) {
				String stationName = intent.getStringExtra("station");
				end_city.setText(stationName);
			}

			if (requestCode == R.id.station) {
				String stationName = intent.getStringExtra("station");
				station.setText(stationName);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void changeStartAndEndStation() {
		// Swaps the two texts through locals; e.g. start A and end B become start B and end A.
		String startText = start_city.getText().toString();
		String endText = end_city.getText().toString();

		start_city.setText(endText);
		end_city.setText(startText);
	}

	/**
	 * Loads the bulletin and its image off the UI thread, publishes it to the application, then
	 * redraws the callboard on the UI thread.
	 */
	class getInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog is shown only when NetIOUtils.showNoNetDialogForTask returns
			// false for this task.
			if (!NetIOUtils.showNoNetDialogForTask(LauncherActivity.this,
					getinfoTask)) {
				progress = ProgressDialog.show(LauncherActivity.this,
						getString(R.string.loading_title),
						getString(R.string.loading_msg), true);
				progress.setCancelable(true);
				progress.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task unless it already finished;
						// cancel(true) may interrupt the thread running doInBackground.
						if (getInfoTask.this.getStatus() != AsyncTask.Status.FINISHED)
							getInfoTask.this.cancel(true);
					}
				});
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mCallBoard = TrainAccessor.getCallBoard(LauncherActivity.this);
				if (mCallBoard != null) {
					ImageLoader iLoader = new ImageLoader(LauncherActivity.this); 
					// The image is fetched with the display width from ImageUtils and attached to
					// the bulletin as a Drawable before the bulletin is published.
					Bitmap bm = iLoader.getBitmap(mCallBoard,ImageUtils.getDisplayWidth(LauncherActivity.this));
					Drawable drawable = iLoader.getDrawableFromBitmap(bm); 
					mCallBoard.setImg(drawable);
				}
				((CTApplication) getApplication()).setmCallBoard(mCallBoard);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void code) {
			super.onPostExecute(code);
			// Runs on the UI thread, so the callboard views can be updated here.
			setCallBoardAD();
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
		}
	}

	

	private void search(int type) {
		// Without a network connection only a dialog is shown and nothing is launched.
		if (!NetIOUtils.isNetworkAvailable(this)) {
			NetIOUtils.showNoNetDialog2(this);
		} else {
			Intent intent = new Intent(LauncherActivity.this,
					TrainListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("search_type", type);

			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

			// Line mode stops at the first empty field, in the order start, end, date, type; that
			// field is cleared and shaken.
			switch (type) {
			case 0:
				if (start_city.getText().toString().trim().equals("")
						|| start_city.getText().toString().trim().equals(null)) {
					start_city.setText(null);
					start_city.startAnimation(shake);
					return;
				} else if (end_city.getText().toString().trim().equals("")
						|| end_city.getText().toString().trim().equals(null)) {
					end_city.setText(null);
					end_city.startAnimation(shake);
					return;
				} else if (date.getText().toString().trim().equals("")
						|| date.getText().toString().trim().equals(null)) {
					date.setText(null);
					date.startAnimation(shake);
					return;
				} else if (mCheci.getText().toString().trim().equals("")
						|| mCheci.getText().toString().trim().equals(null)) {
					mCheci.setText(null);
					mCheci.startAnimation(shake);
					return;
				}
				// 如果是同一站
				if (start_city.getText().toString().trim()
						.equals(end_city.getText().toString().trim())) {
					Toast.makeText(LauncherActivity.this,
							getString(R.string.same_station), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				bundle.putString("start", start_city.getText().toString()
						.trim());
				bundle.putString("end", end_city.getText().toString().trim());
				bundle.putString("date", date.getText().toString().trim());
				// The train type is sent as the value code derived from its label.
				bundle.putString("checi", TrainUtil.getTrainModelValue(mCheci
						.getText().toString().trim()));
				// Each mode records its own StatApi event before the launch.
				StatApi.onEvent(this, "Search_Line");
				break;
			case 1:
				if (train.getText().toString().trim().equals("")
						|| train.getText().toString().trim().equals(null)) {
					train.setText(null);
					train.startAnimation(shake);
					return;
				}
				// Train numbers for which TrainUtil.isContainsSpit returns true are refused with a
				// toast.
				if (TrainUtil.isContainsSpit(train.getText().toString())) {
					Toast.makeText(LauncherActivity.this, "车次号包含非法字符",
							Toast.LENGTH_SHORT).show();
					return;
				}
				bundle.putString("train", train.getText().toString().trim());
				StatApi.onEvent(this, "Search_Train");
				break;
			case 2:
				if (station.getText().toString().trim().equals("")
						|| station.getText().toString().trim().equals(null)) {
					station.setText(null);
					station.startAnimation(shake);
					return;
				}
				bundle.putString("station", station.getText().toString().trim());
				StatApi.onEvent(this, "Search_Station");
				break;
			}
			// The bundle travels as one extra named "trainSearch", with "search_type" inside it.
			intent.putExtra("trainSearch", bundle);
			startActivity(intent);
		}

	}

	private void addTextWatcher() {
		// Each call registers a new watcher on the train field; onActivityResult's layout branch
		// calls it again.
		TextWatcherHelper textWatcherHelper = new TextWatcherHelper(
				LauncherActivity.this, train, 40, Gravity.CENTER);
		train.addTextChangedListener(textWatcherHelper);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.search_by_line:
			if (hasFocus) {
				search_type = SEARCH_LINE;

			}
			break;
		case R.id.search_by_train:
			if (hasFocus) {
				search_type = SEARCH_TRAIN;

			}
			break;
		case R.id.search_by_station:
			if (hasFocus) {
				search_type = SEARCH_STATION;
			}
			break;
		}
		changeBtn(false);

	}

	/**
	 * 显示车次选择对话框
	 */
	private void showCheCiDialog() {

		// Parallel arrays: index i of TRAIN_MODEL is the label for value index i of
		// TRAIN_MODEL_VALUES.
		final String[] tModel = TrainUtil.TRAIN_MODEL;
		final String[] tModelValue = TrainUtil.TRAIN_MODEL_VALUES;
		ad = new AlertDialog.Builder(this)
				.setTitle("选择车次")
				.setItems(tModel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						if (which >= 0 && which < tModel.length) {
							mCheci.setText(tModel[which]);
							currentCheCiValue = tModelValue[which]; // 记录当前选中的车次，查询时用到
						} else {
							// An index outside the list falls back to the first entry of both
							// arrays.
							mCheci.setText(tModel[0]); // 默认
							currentCheCiValue = tModelValue[0]; // 默认
						}
						dialog.dismiss();
					}
				}).create();
		ad.show();

	}

	/**
	 * Entries look like "<mode>#!#<text>" and are listed newest first by reversing the index; e.g.
	 * with 3 entries, entry 0 lands in slot 2. With no history the dialog shows a message and an
	 * OK button instead of items.
	 */
	private void showHistoryDialog() {
		final String[] history = TrainUtil.getHistory(this, search_type);
		String mess = null;
		String title;
		String btn;
		String[] item;
		String[][] historyParts;
		if (history == null) {
			mess = getString(R.string.no_train_history);
			title = getString(R.string.alert_dialog_tip);
			btn = getString(android.R.string.ok);
			item = null;
			historyParts = new String[2][2];
		} else {
			title = getString(R.string.train_history_title);
			btn = getString(R.string.clear_train_history);
			mess = null;
			item = new String[history.length];
			historyParts = new String[history.length][2];
		}
		String[] items = item;
		String[][] historyPartsCopy = historyParts;
				for (int i = 0; history != null && i < history.length; i++) {
					// An entry without the separator leaves its slot null.
					if (history[i].contains("#!#")) {
						int j = history.length - i - 1;
						item[j] = history[i].split("#!#")[1];
						historyParts[j][1] = history[i]
								.split("#!#")[1];
						historyParts[j][0] = history[i]
								.split("#!#")[0];
					}
				}
		final String[][] historyFinal = historyPartsCopy;
		final String[] historyItems =items;
				ad = new AlertDialog.Builder(this)
						.setTitle(title)
						.setMessage(mess)
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (history != null) {
									// Line entries read "start-end(type)": split at '(' then at
									// '-', and the trailing ')' is trimmed; e.g. "A-B(X)" gives
									// start A, end B, type X.
									if (historyFinal[which][0].equals("0")) {
										String[] filed = historyFinal[which][1]
												.split("\\(");
										String[] filed2 = filed[0].split("-");
										filed[1] = filed[1].substring(0,
												filed[1].length() - 1);
										start_city.setText(filed2[0]);
										end_city.setText(filed2[1]);
										mCheci.setText(filed[1]);
									}
									if (historyFinal[which][0].equals("1")) {
										train.setText(historyFinal[which][1]);
									}
									if (historyFinal[which][0].equals("2")) {
										station.setText(historyFinal[which][1]);
									}
									// Searches with the entry's stored mode, which may differ from
									// search_type; the tabs are not redrawn.
									search(Integer.valueOf(historyFinal[which][0]));
								}
							}
						})
						.setPositiveButton(btn,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// With no history this button only closes the dialog.
										if (historyItems == null) {
											return;
										}
										AlertDialog cleanDialog = new AlertDialog.Builder(
												LauncherActivity.this)
												.setTitle(
														getString(R.string.alert_dialog_tip))
												.setMessage(
														R.string.clear_train_history2)
												.setNeutralButton(
														"确定",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// After confirmation, clears the history of the
																// current search_type.
																TrainUtil
																		.clearHistory(
																				LauncherActivity.this,
																				search_type);
															}
														})
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {

															}
														}).create();
										cleanDialog.show();
									}
								}).create();
				ad.show();
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it always asks first.
		showExitDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// Returning true consumes the back key here, so default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, evt);
		}
	}

	public void showExitDialog() {
		ad = new AlertDialog.Builder(this)
				.setTitle(R.string.alert_dialog_tip)
				.setMessage(
						"您确定要退出"
								+ getResources().getString(R.string.app_name)
								+ "吗？")
				.setCancelable(true)
				.setPositiveButton(R.string.alert_dialog_button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Confirming saves the form, ends the StatApi session, then exits;
								// cancel only closes the dialog.
								setDefaultValues();
								StatApi.exit(LauncherActivity.this);
								exitApplication(LauncherActivity.this);
							}
						})
				.setNegativeButton(R.string.alert_dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create();

		ad.show();
	}

	/**
	 * Static and taking any Activity, so it ends the app from whichever activity is passed in.
	 */
	public static void exitApplication(Activity activity) {
		NetStat.exit();
		CommTools.exitApp(activity);
		activity.finish();
	}
}
