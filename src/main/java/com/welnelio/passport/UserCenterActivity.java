/*
 * Shows a user-center screen. On resume it sends the user to LoginActivity when not logged in, and
 * otherwise loads a menu from the server in a background task. The task posts a JSON request to
 * queryUserCenter.do and parses a flat item list, which getUciriListFromUciiList nests into
 * level-one groups holding level-two entries; onPostExecute then inflates these as views. Each
 * level-two view carries package, action and type as view tags, which mItem2OnClick reads to start
 * an app activity or open a browser with an assembled URL. The flags mIsUserCancel and
 * mDataStartLoad decide in onResume whether to prompt login, load data, or show the logged-out
 * layout.
 */
package com.welnelio.passport;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.R;
import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.comm.ResourceAccessor;
import com.welnelio.shareModule.entities.DataSet;
import com.welnelio.shareModule.entities.UserCenterItemInfo;
import com.welnelio.shareModule.entities.UserCenterItemRecursiveInfo;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.parser.UserCenterContentParser;
import com.welnelio.shareModule.utils.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnChangePwd;
	private View mViewUserInfo;
	private Button mBtnLogout;
	private TextView mTvUserName;
	private View mViewMain;
	private View mViewNoLogin;
	private Button mBtnLogin;
	/**
	 * Set true when login returns anything but RESULT_OK; the next onResume then shows the
	 * logged-out layout instead of launching login again.
	 */
	private boolean mIsUserCancel = false;
	/**
	 * Set by showUI(true) and cleared by showUI(false); onResume calls dataLoad only while it is
	 * false, so returning from a child screen does not refetch the menu.
	 */
	private boolean mDataStartLoad = false;
	private GetUserCenterContentTask mGetUserCenterContentTask;
	/**
	 * Last type "2" intent tried, replayed in onActivityResult when the plugin download returns
	 * result code 200.
	 */
	private Intent mTmpIntent;
	private View allLinearLayout;
	/**
	 * These string resource ids serve only as keys for View.setTag(int, Object), pairing each
	 * level-two item view with its package, action and type values.
	 */
	private final int PACKAGE_NAME = R.string.tag_1;
	private final int ACTION_NAME = R.string.tag_2;
	private final int TYPE_ID = R.string.tag_3;
	/**
	 * Request codes that tell the two startActivityForResult callers apart in onActivityResult.
	 */
	private static final int PLUGIN_DOWNLOAD = 100;
	private static final int LOGIN_IN_USERCENTER = 101;
	private final String TAG = "UserCenterActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up once here; loading is left to onResume, which runs after onCreate.
		setContentView(R.layout.comm_module_usercenter);
		mBtnChangePwd = (Button) findViewById(R.id.btnChangePwd);
		mViewUserInfo = findViewById(R.id.layoutUserInfo);
		mBtnLogout = (Button) findViewById(R.id.btnLogout);
		mTvUserName = (TextView) findViewById(R.id.tvUserName);
		mViewMain = findViewById(R.id.layoutMain);
		mViewNoLogin = findViewById(R.id.layoutNoLogin);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		allLinearLayout = findViewById(R.id.linearLayout1);
		// 事件侦听
		mBtnChangePwd.setOnClickListener(this);
		mViewUserInfo.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
	}

	/**
	 * 数据加载方法
	 */
	private void dataLoad() {
		// showUI(true) sets mDataStartLoad before the task starts, so a following onResume does
		// not start a second load.
		showUI(true);
		if (LoginUtil.getUserInfo(this) != null) {
			// The phone number is used as the displayed name; with no stored user info the text
			// view keeps its layout text.
			mTvUserName.setText(LoginUtil.getUserInfo(this).phone);
		}
		// 异步加载
		if (mGetUserCenterContentTask != null
				&& mGetUserCenterContentTask.getStatus() != AsyncTask.Status.FINISHED) {
			// An unfinished earlier task is cancelled, so its onPostExecute will not run and only
			// the new task rebuilds the menu.
			mGetUserCenterContentTask.cancel(true);
		}
		// A new task object is needed each time because an AsyncTask can be executed only once.
		mGetUserCenterContentTask = new GetUserCenterContentTask();
		mGetUserCenterContentTask.execute();
	}

	private void showUI(boolean isLogin) {
		if (isLogin) {
			mDataStartLoad = true;
			mViewNoLogin.setVisibility(View.GONE);
			mViewMain.setVisibility(View.VISIBLE);
			mBtnChangePwd.setVisibility(View.VISIBLE);
		} else {
			// Only the logged-out branch changes the background; the logged-in branch does not set
			// one.
			allLinearLayout.setBackgroundResource(R.drawable.comm_module_passport_bg);
			mDataStartLoad = false;
			mViewNoLogin.setVisibility(View.VISIBLE);
			mViewMain.setVisibility(View.GONE);
			mBtnChangePwd.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnChangePwd) {
			Intent intent = new Intent(UserCenterActivity.this,
					PasswordEditActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.layoutUserInfo) {
			Intent intent = new Intent(UserCenterActivity.this,
					UserInfoActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btnLogout) {
			// 注销
			LoginUtil.setLogin(this, false, null, true);
			// Login state is read again after clearing it; if it still reports logged in, a toast
			// asks the user to try later.
			if (!LoginUtil.isLogin(this)) {
				// mShowDialog comes from BaseActivity; when it is false no dialog appears and
				// showUI(false) is not called, so the logged-in layout stays visible.
				if (mShowDialog) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示").setMessage("注销成功！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showUI(false);
								}
							}).show();
				}
			}else{
				Toast.makeText(this, "抱歉，请稍后再试...", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.btnLogin) {
			Intent intent = new Intent(UserCenterActivity.this,
					LoginActivity.class);
			// The outcome is handled in onActivityResult under LOGIN_IN_USERCENTER.
			startActivityForResult(intent, LOGIN_IN_USERCENTER);
		}
	}

	/**
	 * 异步获取用户中心信息
	 */
	private class GetUserCenterContentTask extends
			AsyncTask<Void, Void, List<UserCenterItemRecursiveInfo>> {
		/**
		 * Progress dialog shown in onPreExecute and dismissed in onPostExecute; stays null if
		 * showing it threw.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(UserCenterActivity.this, "提示",
						"数据加载中...");
				// Cancelable lets the user close the dialog with back; the task itself keeps
				// running.
				dialog.setCancelable(true);
			} catch (Exception e) {
			}
		}

		@Override
		protected List<UserCenterItemRecursiveInfo> doInBackground(Void... arg0) {
			// Stays null on a request or parse failure, a result code other than "0", or an empty
			// list; onPostExecute then leaves the existing content untouched.
			List<UserCenterItemRecursiveInfo> uciriList = null;
			String url = ResourceAccessor
					.getUserCenterUrl(UserCenterActivity.this)
					+ "queryUserCenter.do";
			HashMap<String, String> hashParams = new HashMap<String, String>();
			HashMap<String, Object> hashReq = new HashMap<String, Object>();
			// These fields are serialized into one JSON string sent as form parameter "req",
			// alongside exportType "json".
			hashReq.put("version", "1.0");
			hashReq.put("spid", LoginUtil.getSpid(UserCenterActivity.this));
			hashReq.put("businessId", "1");
			hashParams.put("req", CommTools.getJSONObject(hashReq).toString());
			hashParams.put("exportType", "json");

			DataSet<UserCenterItemInfo> dataSet = null;
			try {
				String jsonString = HttpHelper.doRequestForString(
						UserCenterActivity.this, url,
						HttpHelper.HTTP_POST, hashParams);
				dataSet = UserCenterContentParser
						.parseUserCenterItemList(jsonString);
			} catch (Exception e) {
				// The exception is swallowed here, so dataSet stays null and any failure shows
				// only as an unchanged menu.
				e.fillInStackTrace();
			}
			if (dataSet != null && dataSet.getResultCode() != null
					&& dataSet.getResultCode().equals("0")
					&& dataSet.getList() != null && dataSet.getList().size() > 0) {
				uciriList = getUciriListFromUciiList(dataSet.getList());
			}
			return uciriList;
		}

		@Override
		protected void onPostExecute(List<UserCenterItemRecursiveInfo> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// Old items are removed only when a non-empty result arrived, so a failed reload
				// keeps the previous menu.
				ViewGroup mainContent = (ViewGroup) findViewById(R.id.layoutMainContent);
				mainContent.removeAllViews();
				for (int i = 0, size = result.size(); i < size; i++) {
					UserCenterItemRecursiveInfo ucirInfo = result.get(i);

					// A level-one group is drawn only if it has a non-empty name and at least one
					// child; a named group with no children is skipped.
					if (ucirInfo != null && ucirInfo.getChildList() != null
							&& ucirInfo.getChildList().size() > 0
							&& ucirInfo.getName() != null
							&& !ucirInfo.getName().equals("")) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Inflated with a null parent, so the view is attached only when addView
						// is called below.
						View level1Item = inflater.inflate(
								R.layout.comm_module_usercenter_level1_item,
								null);
						TextView tvName = (TextView) level1Item
								.findViewById(R.id.tvName);
						tvName.setText(ucirInfo.getName());
						ViewGroup level1Content = (ViewGroup) level1Item
								.findViewById(R.id.layoutContent);

						for (int j = 0; j < ucirInfo.getChildList().size(); j++) {
							UserCenterItemRecursiveInfo ucirInfo2 = ucirInfo
									.getChildList().get(j);
							// Children with a null or empty name are skipped but still count in
							// the index range that j walks.
							if (ucirInfo2.getName() != null
									&& !ucirInfo2.getName().equals("")) {
								View level2Item = inflater
										.inflate(
												R.layout.comm_module_usercenter_level2_item,
												null);
								TextView tvName2 = (TextView) level2Item
										.findViewById(R.id.tvName);
								tvName2.setText(ucirInfo2.getName());
								// 设置tag键值及监听器
								level2Item.setTag(PACKAGE_NAME,
										ucirInfo2.getPackageName());
								level2Item.setTag(ACTION_NAME,
										ucirInfo2.getActionName());
								level2Item.setTag(TYPE_ID,
										ucirInfo2.getType());
								level2Item.setOnClickListener(mItem2OnClick);

								// 如果J为2级菜单的最后一个，把图中的imgSep影藏
								if (j == ucirInfo.getChildList().size() - 1) {
									// The separator is hidden only for the child at the last index
									// of the list; if that child was skipped for an empty name,
									// the preceding visible child keeps its separator.
									ImageView imgSep = (ImageView) level2Item
											.findViewById(R.id.imgSep);
									imgSep.setVisibility(View.GONE);
								}
								// 添加控件
								level1Content.addView(level2Item);
							}
						}
						mainContent.addView(level1Item);
					}

				}

			}
			// Dismissed whether or not content arrived.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 用户在点击用户中心的子item时的事件处理 根据带动相应服务
	 */
	private View.OnClickListener mItem2OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String pkgName = (String) v.getTag(PACKAGE_NAME);
			String actName = (String) v.getTag(ACTION_NAME);
			String type = (String)v.getTag(TYPE_ID);
			// 判断是否自己的包，如果是自己的包，将mypackage替换为自己的包名
			if (pkgName != null && pkgName.equals("mypackage")) {
				// "mypackage" is replaced by this app's own package name.
				pkgName = getPackageName();
			}
			// Type "2" launches an activity by action restricted to the given package; type "3"
			// opens a URL through the browser intent; other types do nothing.
			if(type.equals("2")){
				try {
					Intent intent = new Intent(actName);
					intent.setPackage(pkgName);
					// Saved before starting so the same launch can be retried after a plugin
					// download succeeds.
					mTmpIntent = intent;
					startActivity(intent);
					Log.v(TAG, "pkgName=" + pkgName + ",actName=" + actName);
				} catch (ActivityNotFoundException e) {
					// 未安装对应插件时，转到插件下载
					try {
						// When no activity answers, a plugin download request is sent with the
						// package name; its result returns under PLUGIN_DOWNLOAD.
						Intent intent = new Intent();
						intent.setAction("com.welnelio.api.PLUGINDOWNLOAD");
						intent.putExtra("key",
								R.string.hall_plugin_download_key);
						intent.putExtra("package", pkgName);
						UserCenterActivity.this.startActivityForResult(intent,
								PLUGIN_DOWNLOAD);
					} catch (Exception e1) {
					}
				}
			}else if(type.equals("3")){
				try {
					Intent intent = new Intent("com.welnelio.hall.BROWSER");
					// For type "3" the package field holds the base URL and the action field a
					// semicolon-separated list of parameter names.
					StringBuilder urlSb = new StringBuilder(pkgName);
					if(actName!=null){
						String[] params = actName.split(";");
						for(String param:params){
							// 组装URL地址
							if(!urlSb.toString().contains("?")){
								// The first parameter opens the query with '?', later ones join
								// with '&'; for base "B" and actName "phone;gpsX" the result is
								// "B?phone=<phone>&gpsX=<lng>".
								urlSb.append("?");
							}else{
								urlSb.append("&");
							}
							urlSb.append(param);
							urlSb.append("=");
							// Known names get values appended; an unknown name, or a user field
							// when no user info is stored, is appended with an empty value, such
							// as "foo=".
							if(param.equals("tokenid")||param.equals("mciptoken")){
								urlSb.append(LoginUtil.getMcipToken(UserCenterActivity.this));
							}else if(param.equals("muid")||param.equals("custId")||param.equals("phone")){
								if(LoginUtil.getUserInfo(UserCenterActivity.this)!=null){
									if(param.equals("muid")){
										urlSb.append(LoginUtil.getUserInfo(UserCenterActivity.this).muid);
									}else if(param.equals("custId")){
										urlSb.append(LoginUtil.getUserInfo(UserCenterActivity.this).custId);
									}else if(param.equals("phone")){
										urlSb.append(LoginUtil.getUserInfo(UserCenterActivity.this).phone);
									}
								}
							}else if(param.equals("gpsX")||param.equals("gpsY")||param.equals("phoneAreaCode")||param.equals("gbAreaCode")){
								// Location values come from this preferences file, read again for
								// each matching parameter and defaulting to "" when absent; "lng"
								// feeds gpsX and "lat" feeds gpsY.
								SharedPreferences spf = UserCenterActivity.this.getSharedPreferences("com.welnelio.api.location", Context.MODE_PRIVATE);
								String gpsX = spf.getString("lng", "");
								String gpsY = spf.getString("lat", "");
								String phoneAreaCode = spf.getString("cityCode", "");
								String gbAreaCode = spf.getString("areaCode", "");
								if(param.equals("gpsX")){
									urlSb.append(gpsX);
								}else if(param.equals("gpsY")){
									urlSb.append(gpsY);
								}else if(param.equals("phoneAreaCode")){
									urlSb.append(phoneAreaCode);
								}else if(param.equals("gbAreaCode")){
									urlSb.append(gbAreaCode);
								}
							}
						}
					}
					intent.putExtra("url", urlSb.toString());
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		}
	};

	private List<UserCenterItemRecursiveInfo> getUciriListFromUciiList(
			List<UserCenterItemInfo> uciiList) {
		// Always returns a list, empty when the input is null or empty.
		List<UserCenterItemRecursiveInfo> uciriList = new ArrayList<UserCenterItemRecursiveInfo>();
		if (uciiList != null && uciiList.size() > 0) {
			// 得到一级菜单，并添加到返回列表中
			for (UserCenterItemInfo uciInfo : uciiList) {
				UserCenterItemRecursiveInfo ucirInfo = new UserCenterItemRecursiveInfo();
				// The first pass collects level "1" items in input order and the second attaches
				// level "2" items, so a child may appear in the input before its parent; items of
				// any other level are dropped.
				if (uciInfo.getLevel() != null
						&& uciInfo.getLevel().equals("1")) {
					ucirInfo = copyUciInfoToUcirInfo(uciInfo);
					uciriList.add(ucirInfo);
				}
			}
			// 遍历二级菜单
			for (UserCenterItemInfo uciInfo : uciiList) {
				UserCenterItemRecursiveInfo ucirInfo = new UserCenterItemRecursiveInfo();
				if (uciInfo.getLevel() != null
						&& uciInfo.getLevel().equals("2")) {
					ucirInfo = copyUciInfoToUcirInfo(uciInfo);
					// 避免空指针，需要先判空
					if (uciInfo.getParentId() != null) {
						String parentId = uciInfo.getParentId();
						// A child is added to every parent whose menu id matches; children with no
						// parent id or no matching parent are dropped.
						for (UserCenterItemRecursiveInfo ucir : uciriList) {
							if (ucir.getMenuId() != null
									&& ucir.getMenuId().equals(parentId)) {
								ucir.addChild(ucirInfo);
							}
						}
					}
				}
			}
			return uciriList;
		} else {
			return uciriList;
		}
	}

	// 拷贝UciInfo到RciInfo
	private UserCenterItemRecursiveInfo copyUciInfoToUcirInfo(
			UserCenterItemInfo uciInfo) {
		// A null input yields an empty object rather than null; the parent id is not copied, as it
		// is read from the source item during grouping.
		UserCenterItemRecursiveInfo ucirInfo = new UserCenterItemRecursiveInfo();
		if (uciInfo != null) {
			ucirInfo.setActionName(uciInfo.getActionName());
			ucirInfo.setLevel(uciInfo.getLevel());
			ucirInfo.setName(uciInfo.getName());
			ucirInfo.setOrder(uciInfo.getOrder());
			ucirInfo.setPackageName(uciInfo.getPackageName());
			ucirInfo.setType(uciInfo.getType());
			ucirInfo.setMenuId(uciInfo.getMenuId());
		}
		return ucirInfo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PLUGIN_DOWNLOAD:
			// Result code 200 from the download screen retries the saved launch intent; a failure
			// of that retry is ignored.
			if (resultCode == 200 && mTmpIntent != null) {
				try {
					startActivity(mTmpIntent);
				} catch (Exception e) {
				}
			}
			break;
		case LOGIN_IN_USERCENTER:
			// dataLoad runs here before the onResume that follows, and it sets mDataStartLoad, so
			// that resume does not load again.
			if (resultCode == RESULT_OK) {
				this.dataLoad();
			} else {
				// Any other result counts as a cancel, so the next onResume shows the logged-out
				// layout rather than reopening login.
				mIsUserCancel = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mIsUserCancel) {
			if (!LoginUtil.isLogin(this)) {
				Intent intent2 = new Intent(UserCenterActivity.this,
						LoginActivity.class);
				startActivityForResult(intent2, LOGIN_IN_USERCENTER);
			} else if (!mDataStartLoad) {
				dataLoad();
			}

		} else {
			showUI(false);
		}
		// Reset on every resume, so only the resume right after a cancelled login skips the login
		// prompt.
		mIsUserCancel = false;
	}
}
