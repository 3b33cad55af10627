/*
 * Lets the user recommend this app to friends by phone number. onResume starts GetSharedAppMsg,
 * which reads the product id from the manifest metadata, asks the server for the app's description
 * and shows it in the detail panel. The contact button loads the address book once in the
 * background into mContactData, and the multi-select dialog appends "Name:Number," entries to the
 * content field. Submit checks the user's number and each friend's number, joins them into
 * mSendPhoneNum, and SendSharedAppMsg posts them. The three AsyncTasks share the mPd progress
 * dialog, and the adapter and picker dialog share mCheckedIndex.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.entities.ShareInfo;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.shareModule.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick handles both BtnChooseContact and BtnSubmit, telling them apart by view id.
 */
public class SoftShareActivity extends BaseActivity implements OnClickListener {
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog; the positive button of either
	 * dialog finishes the activity.
	 */
	private static final int UNKNOWERROR = 0;
	private static final int SUCCESS = 1;

	/**
	 * Each task replaces this in its onPreExecute and dismisses whatever it holds in
	 * onPostExecute.
	 */
	private ProgressDialog mPd;
	private EditText name;
	private EditText phone;
	private EditText content;
	private GetSharedAppMsg mGetSharedAppMsg;

	/**
	 * Friend numbers joined with "|", including a trailing one, built in onClick and copied into
	 * ShareInfo by SendSharedAppMsg.onPreExecute.
	 */
	private String mSendPhoneNum = "";
	private String mUserPhoneNum = "";

	private View mLayoutShareDetail;
	private TextView mTvShareDetail;

	/**
	 * Null means contacts have not been loaded yet, so the first contact click starts
	 * GetContactDataTask and later clicks reuse the stored list.
	 */
	private ArrayList<Map<String, Object>> mContactData = null;

	/**
	 * Column order must match the getInt(0) to getString(3) reads in the N200 branch of
	 * GetContactDataTask.
	 */
	private final String[] NUM_PROJECTION3 = new String[] {
			Phone._ID,
			Phone.DISPLAY_NAME,
			Phone.HAS_PHONE_NUMBER,
			Phone.NUMBER };

	/**
	 * Column order must match COL_ID, COL_NAME and COL_HAS_PHONE below.
	 */
	private String[] selectCol = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER };
	private final int COL_ID = 0;
	private final int COL_NAME = 1;
	private final int COL_HAS_PHONE = 2;

	private String[] selPhoneCols = { CommonDataKinds.Phone.DATA1 };
	private final int COL_PHONE_NUMBER = 0;

	/**
	 * Positions in mContactData that are checked in the open picker; the adapter adds and removes
	 * them, and the dialog's OK button reads them.
	 */
	private ArrayList<Integer> mCheckedIndex = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_module_soft_share);

		name = (EditText) findViewById(R.id.EditName);
		phone = (EditText) findViewById(R.id.EditPhone);
		// Prefills the user's own phone and real name only when logged in and user info is
		// available.
		if(LoginUtil.isLogin(this)&&LoginUtil.getUserInfo(this)!=null){
			phone.setText(LoginUtil.getUserInfo(this).phone);
			name.setText(LoginUtil.getUserInfo(this).realname);
		}
		content = (EditText) findViewById(R.id.EditContent);
		// Moving the cursor to the end on focus lets typing or appended picker entries continue
		// after the existing text.
		content.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				content.setSelection(content.getText().length());
			}
		});

		mLayoutShareDetail = findViewById(R.id.LayoutShareDetail);
		mTvShareDetail = (TextView) findViewById(R.id.tvShareDetail);

		final Button chooseContact = (Button) findViewById(R.id.BtnChooseContact);
		chooseContact.setOnClickListener(this);
		final Button submit = (Button) findViewById(R.id.BtnSubmit);
		submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取软件推荐信息
		mGetSharedAppMsg = new GetSharedAppMsg();
		mGetSharedAppMsg.execute();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case UNKNOWERROR:
			dialog = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage(R.string.networkerror)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create();
			break;
		case SUCCESS:
			dialog = new AlertDialog.Builder(this).setTitle("软件分享")
					.setMessage("软件分享成功")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnChooseContact) {
			if (mContactData == null) {
				new GetContactDataTask().execute();
			} else {
				showContactList();
			}
		} else if (v.getId() == R.id.BtnSubmit) {

			// Checks run in order: own number present, content present, own number valid, then
			// each friend number; the first failure focuses its field and stops.
			if (phone.getText().length() <= 0) {
				phone.requestFocus();
				Toast.makeText(this, "请填写您的电话号码",Toast.LENGTH_LONG).show();
			} else if (content.getText().length() <= 0) {
				content.requestFocus();
				Toast.makeText(this, "请选择您的好友电话号码",Toast.LENGTH_LONG).show();
			} else {
				mUserPhoneNum = phone.getText().toString();
				if (CommTools.isValidPhoneNum(mUserPhoneNum)) {
					// 拼接好友电话号码串
					mSendPhoneNum = "";
					// Example: "Ann:13800000000,13900000000" splits into two items; the first
					// takes the text after ":", giving mSendPhoneNum "13800000000|13900000000|".
					String[] array = content.getText().toString().split(",");
					for (String item : array) {
						String phone = item;
						if (item.indexOf(":") != -1) {
							phone = item.split(":", -1)[1];
						}
						if (!CommTools.isValidPhoneNum(phone)) {
							Toast.makeText(this,"好友电话号码“" + phone + "”无效，请重新输入",Toast.LENGTH_LONG).show();
							content.requestFocus();
							// One invalid friend number aborts the whole send, and no task is
							// started.
							return;
						}
						mSendPhoneNum += phone + "|";
					}
					new SendSharedAppMsg().execute();
				} else {
					phone.requestFocus();
					Toast.makeText(this, "您的电话号码有误，请重新填写",Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * 显示联系人列表
	 */
	private void showContactList() {
		// Covers both an empty address book and a failed query, since GetContactDataTask returns
		// an empty list in either case.
		if (mContactData == null || mContactData.size() == 0) {
			Toast.makeText(this, "联系人列表为空！",Toast.LENGTH_LONG).show();
			return;
		}

		final ListView listView = new ListView(this);
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);
		MultiPickAdapter adapter = new MultiPickAdapter(this);
		listView.setAdapter(adapter);

		// Tapping a row toggles its checkbox, whose listener in MultiPickAdapter updates
		// mCheckedIndex.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox check = (CheckBox) view.findViewById(R.id.box);
				check.setChecked(!check.isChecked());
			}
		});

		// Cleared before each dialog, so earlier picks are not re-added; entries already written
		// into the content field stay there.
		mCheckedIndex.clear();
		if (mShowDialog) {
			new AlertDialog.Builder(this)
					.setTitle("选择好友")
					.setView(listView)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String sContent = content.getText()
											.toString();
									// Adds a separator unless the text is empty or already ends
									// with ","; e.g. "Ann:138" becomes "Ann:138," before new
									// entries are appended.
									if (!sContent.equals("")
											&& sContent.lastIndexOf(",") != sContent
													.length() - 1) {
										sContent += ",";
									}
									// Walks contacts in list order, so entries are appended in
									// list order rather than in the order they were checked.
									for (int i = 0; i < mContactData.size(); i++) {
										Map<String, Object> map = mContactData
												.get(i);
										for (Integer item : mCheckedIndex) {
											int id = item;
											if (id == i) {
												sContent += map.get("Name")
														+ ":"
														+ map.get("Number")
														+ ",";
												break;
											}
										}
									}
									content.setText(sContent);
									content.setSelection(content.getText()
											.length());
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	// 获取软件介绍
	private String getShareAppMsg(Context context, String productId) {
		// Returns null when the response is null or empty, when resultCode is not "00", or when
		// any exception is thrown; the caller treats null as a load error.
		String mSharedAppMsg = null;
		String resultCode = null;
		String res = null;

		String url = context.getResources().getString(R.string.soft_share_url);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getShareAppMsg");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("samClassid", productId);
		// The server receives a "method" name plus a "req" parameter holding the JSON form of the
		// field map.
		params.put("req", CommTools.getJSONObject(map).toString());

		try {
			String result = HttpHelper.doRequestForString(this, url,
					HttpHelper.HTTP_POST, params);
			if (result != null && !"".equals(result)) {
				JSONObject jsonObj = new JSONObject(result);
				resultCode = jsonObj.optString("resultCode");
				if (resultCode != null && resultCode.equals("00")) {
					mSharedAppMsg = jsonObj.optString("context");
				}
				res = mSharedAppMsg;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return res;
	}

	// 分享软件信息给好友
	private boolean sendShareAppMsg(Context context, ShareInfo share) {
		// True only when the server answers with resultCode "00"; an empty response or any
		// exception leaves it false.
		boolean success = false;
		String resultCode = null;

		String url = context.getResources().getString(R.string.soft_share_url);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "sendShareAppMsg");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("samClassid", share.classid);
		// Device and subscriber identifiers come from PhoneUtil, alongside the user's entries from
		// ShareInfo.
		map.put("samDeviceId", PhoneUtil.getEsn(context));
		map.put("samUserId", PhoneUtil.getImsi(context));
		map.put("samUserPhonenum", share.userPhonenum);
		map.put("samUserName", share.userName);
		map.put("samSenderPhonenum", share.senderPhonenum);
		params.put("req", CommTools.getJSONObject(map).toString());

		try {
			String result = HttpHelper.doRequestForString(this, url,
					HttpHelper.HTTP_POST, params);
			if (result != null && !"".equals(result)) {
				JSONObject jsonObj = new JSONObject(result);
				resultCode = jsonObj.optString("resultCode");
				if (resultCode != null && resultCode.equals("00")) {
					success = true;
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
		return success;
	}

	/**
	 * Collects the form values on the UI thread in onPreExecute, posts them in the background,
	 * then shows the success or error dialog.
	 */
	private class SendSharedAppMsg extends AsyncTask<Void, Void, Boolean> {
		private ShareInfo share = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = ProgressDialog.show(SoftShareActivity.this, "提示", "软件分享中...");
			// Cancelling only closes the progress dialog; the task keeps running and still reports
			// its result.
			mPd.setCancelable(true);

			try {
				share = new ShareInfo();
				ApplicationInfo info = SoftShareActivity.this
						.getPackageManager().getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle md = info.metaData;
				// Without metadata, or without the STAT_PRODUCT_ID key, classid is left unset and
				// the request is still sent.
				if (md != null) {
					share.classid = md.getString("STAT_PRODUCT_ID");
				}

				share.userPhonenum = mUserPhoneNum;
				String nameStr = name.getText().toString();
				// A blank name is sent as an empty string.
				if (nameStr != null && !nameStr.equals("")) {
					share.userName = nameStr;
				} else {
					share.userName = "";
				}
				share.senderPhonenum = mSendPhoneNum;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return sendShareAppMsg(SoftShareActivity.this, share);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}
			// Result dialogs appear only while mShowDialog is true.
			if (mShowDialog) {
				if (result) {
					showDialog(SUCCESS);
				} else {
					showDialog(UNKNOWERROR);
				}
			}
		}
	}

	/**
	 * Same metadata lookup as SendSharedAppMsg, but only the product id is kept for the
	 * description request.
	 */
	private class GetSharedAppMsg extends AsyncTask<Void, Void, String> {
		private String productId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = ProgressDialog.show(SoftShareActivity.this, "提示", "数据加载中...");
			mPd.setCancelable(true);

			try {
				ApplicationInfo info = SoftShareActivity.this
						.getPackageManager().getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle md = info.metaData;
				if (md != null) {
					productId = md.getString("STAT_PRODUCT_ID");
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return getShareAppMsg(SoftShareActivity.this, productId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}
			// The description is shown as the TextView's hint, and the page scrolls back to the
			// top; a null or empty result shows the error dialog instead, which finishes the
			// activity.
			if (result != null && !result.equals("")) {
				mLayoutShareDetail.setVisibility(View.VISIBLE);
				mTvShareDetail.setHint(result);
				((ScrollView) findViewById(R.id.Sv)).scrollTo(0, 0);
			} else {
				if (mShowDialog) {
					showDialog(UNKNOWERROR);
				}
			}
		}
	}

	private class GetContactDataTask extends AsyncTask<Void, Void, ArrayList<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = ProgressDialog.show(SoftShareActivity.this, "提示", "数据加载中...");
			mPd.setCancelable(true);
		}

		@Override
		protected ArrayList<Map<String, Object>> doInBackground(Void... params) {
			ArrayList<Map<String, Object>> contactData = new ArrayList<Map<String, Object>>();
			
			// Two query paths: for model "N200" phone rows are read directly, otherwise contacts
			// are queried first, then their numbers.
			if(PhoneUtil.getModel().equals("N200"))
			{
				try {
					contactData = new ArrayList<Map<String, Object>>();
					// 取得联系人名字和电话
					final Uri nameUri = Phone.CONTENT_URI;
					final Cursor numberCursor = getContentResolver().query(
							nameUri, NUM_PROJECTION3, null, null, null);
					if (numberCursor != null && numberCursor.getCount() > 0) {
						numberCursor.moveToFirst();
						while (!numberCursor.isAfterLast()) {
							int contactId = numberCursor.getInt(0);
							String contactName = numberCursor.getString(1);
							String hasPhone = numberCursor.getString(2);
							String contactNumber = numberCursor.getString(3);

							// One entry per phone row whose HAS_PHONE_NUMBER reads "1", in the
							// provider's default order.
							if (hasPhone.equals("1")) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("Id", contactId);
								map.put("Name", contactName);
								map.put("Number", contactNumber);
								contactData.add(map);
							}

							numberCursor.moveToNext();
						}
					}
					if (numberCursor != null) {
						numberCursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 构建 ( ( display_name NOT NULL ) AND ( has_phone_number = 1 ) AND ( display_name != '' ) ) 查询语句
				String where = Contacts.DISPLAY_NAME + 
						" NOTNULL) AND (" + Contacts.HAS_PHONE_NUMBER +"=1) AND (" + Contacts.DISPLAY_NAME + " != '' ))";
				// 构建 排序
				String sortOrder =  Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

				Cursor cs = getContentResolver().query(Contacts.CONTENT_URI,selectCol, "(("+where, null, sortOrder);
				if(cs!=null&&cs.getCount()>0){
					cs.moveToFirst();
					while(!cs.isAfterLast()){
						// 根据上面的查询结果,可取得联系人ID
						int contactId = cs.getInt(COL_ID);
						int has_phone = cs.getInt(COL_HAS_PHONE);

						// Each contact's numbers come from a separate phone query filtered by its
						// id, and every number becomes its own entry, so a contact with two
						// numbers appears twice.
						if (has_phone > 0) {
							// 取得联系人姓名
							String name = cs.getString(COL_NAME);

							// 查询联系人电话
							Cursor phones = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
									selPhoneCols, CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

							if (phones != null) {
								if (phones.moveToFirst()) {
									do {
										String number = phones.getString(COL_PHONE_NUMBER);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("Id", contactId);
										map.put("Name", name);
										map.put("Number", number);
										contactData.add(map);
									} while (phones.moveToNext());
								}
							}
							if (phones != null) {
								phones.close();
							}
						}
						cs.moveToNext();
					}
				}
				if(cs!=null){
					cs.close();
				}
			}
			return contactData;
		}

		@Override
		protected void onPostExecute(ArrayList<Map<String, Object>> result) {
			super.onPostExecute(result);
			// An empty list is stored too, so later clicks skip reloading and showContactList
			// shows the empty-list toast.
			mContactData = result;
			if (mPd != null) {
				mPd.dismiss();
			}
			showContactList();
		}
	}

	/**
	 * Views the shared mContactData list; a row's position is also its item id and the value
	 * stored in mCheckedIndex.
	 */
	private class MultiPickAdapter extends BaseAdapter {
		private Context mContext;

		public MultiPickAdapter(Context context) {
			mContext = context;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return mContactData.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mContactData.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so checkbox state
			// is restored from mCheckedIndex each time.
			View v = LayoutInflater.from(mContext).inflate(R.layout.comm_module_multi_pick_contact_list_item, null);
			final Map<String, Object> map = getItem(position);
			((TextView) v.findViewById(R.id.TvName)).setText(map.get("Name").toString());
			((TextView) v.findViewById(R.id.TvPhone)).setText(map.get("Number").toString());

			final CheckBox check = (CheckBox) v.findViewById(R.id.box);
			if (mCheckedIndex.contains(position)) {
				check.setChecked(true);
			} else {
				check.setChecked(false);
			}

			// The listener is attached after setChecked, so restoring the state above does not add
			// or remove the position again.
			check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int id = position;
					if (isChecked) {
						mCheckedIndex.add(id);
					} else {
						for (int i = 0; i < mCheckedIndex.size(); i++) {
							if (mCheckedIndex.get(i) == id) {
								// Stepping i back after removal keeps the next element from being
								// skipped, so every copy of the position is removed.
								mCheckedIndex.remove(i--);
							}
						}
					}
				}
			});
			return v;
		}
	}
}
