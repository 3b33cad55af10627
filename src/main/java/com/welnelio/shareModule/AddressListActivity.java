/*
 * Shows the user's saved postal addresses, fetched from the server, and lets them edit, delete or
 * mark an address as default. In pick mode it also lets them choose one address to hand back to
 * the caller. onCreate reads the launch mode and any preselected address, then GetAddressTask
 * loads the list. Its onPostExecute applies either the edit layout or the view/pick layout. In
 * edit state the row buttons start ModifyAddressTask, which submits region codes in place of names
 * and reloads the list on success. The adapter, click handlers and tasks share mAllPostalInfo,
 * bInEditState and the checked id/position pair, and the list object is replaced only in
 * GetAddressTask.onPostExecute.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.db.AreaDBHelper;
import com.welnelio.shareModule.db.CityDBHelper;
import com.welnelio.shareModule.db.ProvinceDBHelper;
import com.welnelio.shareModule.entities.AddResult;
import com.welnelio.shareModule.entities.PostalInfo;
import com.welnelio.shareModule.entities.PostalInfoList;
import com.welnelio.shareModule.http.LoginAccessor;

public class AddressListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Launch mode read from the "action_model" extra; it stays -1 when the network was unavailable
	 * at creation, because onCreate then skips reading it.
	 */
	private int iStartFlag = -1;
	/**
	 * True from an Edit click until Finish or Back; it decides how rows render and which layout a
	 * finished fetch applies.
	 */
	private boolean bInEditState = false;
	private TextView mTitle;
	private Button mBtnEdit;
	private Button mBtnFinish;
	private Button mBtnAdd;
	private ViewGroup mBottom;
	private Button mBtnSelected;
	private ViewFlipper viewFlipper;
	private TextView mAddressTip;
	private ListView mList;
	private AddressListAdapter mAdapter;
	/**
	 * The pick-mode selection is kept twice: as a row position, used to find the previous radio
	 * view by id, and as an address id, which still matches after a reload. -1 in either means
	 * nothing is chosen.
	 */
	private int iCheckedPos = -1;
	private int iCheckedId = -1;
	private int iIsDefaultId = -1;
	/**
	 * Starts empty in onCreate and is swapped for each non-null fetch result; a null result leaves
	 * the previous list in place.
	 */
	private PostalInfoList mAllPostalInfo = null;
	/**
	 * Shared by both tasks, so a task started later overwrites the reference to an earlier dialog.
	 */
	private ProgressDialog mPd;
	private PostalInfo mSelectedPostalInfo;
	private GetAddressTask mGetAddressTask;
	private ModifyAddressTask mModifyAddressTask;
	/**
	 * Operation code sent with ModifyAddressTask ("1" for a default toggle, "2" for a delete),
	 * which also picks the success toast. It must be set before execute, because doInBackground
	 * reads this field rather than a parameter.
	 */
	private String mOpType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_address_list);

		// When offline, no views are bound and nothing is loaded; only the base handler receives
		// NETWORKUNAVAILABLE.
		if (!CommTools.isNetworkAvailable(this)) {
			Message msg = new Message();
			msg.what = Constant.NETWORKUNAVAILABLE;
			mHandler.sendMessage(msg);
		} else {
			iStartFlag = getIntent().getIntExtra("action_model",
					Constant.ADDRESS_ACTION_VIEW_INDEX);
			// Must run after iStartFlag is set, since the selected-address extra is only read in
			// pick mode.
			getSelectedAddress();

			mTitle = (TextView) findViewById(R.id.title);
			mBtnEdit = (Button) findViewById(R.id.BtnEdit);
			mBtnEdit.setOnClickListener(this);

			mBtnFinish = (Button) findViewById(R.id.BtnFinish);
			mBtnFinish.setOnClickListener(this);

			mBtnAdd = (Button) findViewById(R.id.BtnAdd);
			mBtnAdd.setOnClickListener(this);

			mBottom = (ViewGroup) findViewById(R.id.bottom);
			mBtnSelected = (Button) findViewById(R.id.BtnSelected);
			mBtnSelected.setOnClickListener(this);

			mList = (ListView) findViewById(android.R.id.list);
			mList.setOnItemClickListener(itemClickListener);

			mAddressTip = (TextView) findViewById(R.id.TvAddressTip);

			viewFlipper = (ViewFlipper) findViewById(R.id.address_list_viewFlipper);
			// An empty list lets the layout code call size() safely before the first fetch
			// returns.
			mAllPostalInfo = new PostalInfoList();
			getAddressData();
		}
	}

	/**
	 * Preselects the caller's address by id so that getView and toggleRadio show it as checked;
	 * without the extra, iCheckedId stays -1 and getView falls back to the default address.
	 */
	private void getSelectedAddress() {
		if (iStartFlag == Constant.ADDRESS_ACTION_PICK_INDEX) {
			mSelectedPostalInfo = (PostalInfo) getIntent()
					.getSerializableExtra("selected_data");
			if (mSelectedPostalInfo != null)
				iCheckedId = mSelectedPostalInfo.id;
		}
	}

	@Override
	public void onClick(View v) {
		// Edit and Finish only switch the state and redraw from the cached list; no fetch is made.
		if (v.getId() == R.id.BtnEdit) {
			bInEditState = true;
			mTitle.setText("编辑常用地址");
			setEditView();
		} else if (v.getId() == R.id.BtnFinish) {
			bInEditState = false;
			mTitle.setText("常用地址");
			setShowView();
		} else if (v.getId() == R.id.BtnAdd) {
			Intent addIntent = new Intent(this, AddressEditActivity.class);
			// The button id serves as the request code, but onActivityResult ignores request codes
			// and reloads on any RESULT_OK.
			startActivityForResult(addIntent, R.id.BtnAdd);

		} else if (v.getId() == R.id.BtnSelected) {
			// Only ids of 1 or more count as a choice, so -1 shows a toast instead. If no item in
			// the current list carries the id, result stays null and a null extra is returned.
			if (iCheckedId >= 1) {
				Intent intent = getIntent();
				PostalInfo result = null;
				for (PostalInfo item : mAllPostalInfo.getList()) {
					if (iCheckedId != -1) {
						if (item.id == iCheckedId)
							result = item;
					} else {
						if (item.id == iIsDefaultId)
							result = item;
					}
				}
				// Reuses the launching intent, so the caller's extras come back along with the
				// chosen address.
				intent.putExtra("selected_data", result);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, "请选择常用地址", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any successful add or edit from the child screen triggers a full re-fetch; a cancelled
		// child leaves the list untouched.
		if (resultCode == RESULT_OK) {
			getAddressData();
		}
	}

	/**
	 * Hides Add and Edit and shows Finish. The flipper's current child is compared with the tip
	 * and the list, and showNext is called only when the other one must be shown. The select bar
	 * is always hidden while editing.
	 */
	private void setEditView() {
		mBtnAdd.setVisibility(View.GONE);
		mBtnFinish.setVisibility(View.VISIBLE);
		mBtnEdit.setVisibility(View.GONE);

		if (mAllPostalInfo.size() > 0) {
			if (viewFlipper.getCurrentView() == mAddressTip) {
				viewFlipper.showNext();
			}
			// The adapter is created on the first non-empty display; later calls only notify it,
			// because it reads the mAllPostalInfo field directly and so picks up a replaced list.
			if (mAdapter == null) {
				mAdapter = new AddressListAdapter(this);
				mList.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			if (viewFlipper.getCurrentView() == mList) {
				viewFlipper.showNext();
			}
		}
		mBottom.setVisibility(View.GONE);
	}

	/**
	 * Any mode other than view mode, including -1, gets the pick layout.
	 */
	private void setShowView() {
		if (iStartFlag == Constant.ADDRESS_ACTION_VIEW_INDEX) {
			setActionView();
		} else {
			setActionPick();
		}
	}

	/**
	 * In view mode Edit appears only when addresses exist, and the select bar is never shown.
	 */
	private void setActionView() {
		mBtnAdd.setVisibility(View.VISIBLE);
		mBtnFinish.setVisibility(View.GONE);
		if (mAllPostalInfo != null && mAllPostalInfo.size() > 0) {
			mBtnEdit.setVisibility(View.VISIBLE);
			if (viewFlipper.getCurrentView() == mAddressTip) {
				viewFlipper.showNext();
			}
			if (mAdapter == null) {
				mAdapter = new AddressListAdapter(this);
				mList.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mBtnEdit.setVisibility(View.GONE);
			if (viewFlipper.getCurrentView() == mList) {
				viewFlipper.showNext();
			}
		}
		mBottom.setVisibility(View.GONE);
	}

	/**
	 * In pick mode the select bar appears only with a non-empty list, since there is nothing to
	 * choose otherwise.
	 */
	private void setActionPick() {
		mBtnAdd.setVisibility(View.VISIBLE);
		mBtnFinish.setVisibility(View.GONE);
		if (mAllPostalInfo.size() > 0) {
			mBtnEdit.setVisibility(View.VISIBLE);
			if (viewFlipper.getCurrentView() == mAddressTip) {
				viewFlipper.showNext();
			}
			if (mAdapter == null) {
				mAdapter = new AddressListAdapter(this);
				mList.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			mBottom.setVisibility(View.VISIBLE);
		} else {
			mBtnEdit.setVisibility(View.GONE);
			if (viewFlipper.getCurrentView() == mList) {
				viewFlipper.showNext();
			}
			mBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Every method reads the outer mAllPostalInfo at call time, so the adapter never needs to be
	 * rebuilt after a reload.
	 */
	private class AddressListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public AddressListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mAllPostalInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllPostalInfo.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (position < 0) {
				throw new AssertionError("tried to get a view out of range");
			}

			final PostalInfo item = mAllPostalInfo.getItem(position);

			final ViewHolder holder;

			// Rows are recycled, so each branch below resets visibility and backgrounds that a
			// previous row may have left behind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comm_module_address_list_item, null);
				holder = new ViewHolder();
				holder.ImgDelete = (ImageView) convertView.findViewById(R.id.ImgDelete);
				holder.radio = (Button) convertView.findViewById(R.id.radio);
				holder.name = (TextView) convertView.findViewById(R.id.TvName);
				holder.phone = (TextView) convertView.findViewById(R.id.TvPhone);
				holder.address = (TextView) convertView.findViewById(R.id.TvAddress);
				holder.btnDefault = (Button) convertView.findViewById(R.id.btnDefault);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The item click handler resolves the tapped address from this stored position.
			holder.position = position;

			holder.name.setText(item.postalname);
			holder.phone.setText(item.postalphone);
			holder.address.setText(item.postaladdr);

			if (bInEditState) {
				// 编辑
				holder.ImgDelete.setVisibility(View.VISIBLE);
				// The delete image's tag holds the row position. The touch listener parses every
				// tag as an int and compares it with the radio and default ids, so delete is its
				// fallback branch.
				holder.ImgDelete.setTag(position);
				holder.ImgDelete.setOnTouchListener(touchListener);

				holder.radio.setVisibility(View.GONE);
				holder.btnDefault.setOnTouchListener(touchListener);
				// The tag marks the view kind, while the view id is reused to hold the row
				// position, which toggleDefaultBtn later reads back through getId().
				holder.btnDefault.setTag(R.id.btnDefault);
				holder.btnDefault.setId(position);
				// 用postalisDefault来做逻辑处理
				holder.btnDefault.setVisibility(View.VISIBLE);
				// For example, "1" shows the cancel-default label on the pressed background, while
				// null, "" or "0" shows the set-default label.
				if (item.postalisDefault != null && !item.postalisDefault.equals("") && item.postalisDefault.equals("1")) {
					holder.btnDefault.setText("取消默认");
					holder.btnDefault.setBackgroundResource(R.drawable.comm_module_btn_s_press);
				} else {
					holder.btnDefault.setText("设为默认");
					holder.btnDefault.setBackgroundResource(R.drawable.comm_module_btn_s_normal);
				}
			} else {
				// 默认显示
				holder.ImgDelete.setVisibility(View.GONE);
				holder.radio.setVisibility(View.GONE);
				// 用postalisDefault来做逻辑处理
				if (item.postalisDefault != null && !item.postalisDefault.equals("") && item.postalisDefault.equals("1")) {
					holder.btnDefault.setVisibility(View.VISIBLE);
					holder.btnDefault.setText("默认");
					holder.btnDefault.setBackgroundResource(R.drawable.comm_module_btn_s_press);
				} else {
					holder.btnDefault.setVisibility(View.GONE);
				}

				if (iStartFlag == Constant.ADDRESS_ACTION_PICK_INDEX) {
					holder.radio.setVisibility(View.VISIBLE);
					holder.radio.setOnTouchListener(touchListener);
					holder.radio.setTag(R.id.radio);
					// Reusing the id as the position lets toggleRadio find the previously checked
					// radio with findViewById(iCheckedPos).
					holder.radio.setId(position);
					// 用postalisDefault来做逻辑处理
					if (iCheckedId != -1) {
						if (iCheckedId == item.id) {
							holder.radio.setBackgroundResource(R.drawable.comm_module_btn_radio_on);
							iCheckedPos = position;
						} else {
							holder.radio.setBackgroundResource(R.drawable.comm_module_btn_radio_off);
						}
					} else {
						if (item.postalisDefault != null && !item.postalisDefault.equals("") && item.postalisDefault.equals("1")) {
							holder.radio.setBackgroundResource(R.drawable.comm_module_btn_radio_on);
							iCheckedPos = position;
							iCheckedId = item.id;
						} else {
							holder.radio.setBackgroundResource(R.drawable.comm_module_btn_radio_off);
						}
					}
				}
			}
			return convertView;
		}

		/**
		 * Returns true for every event, consuming it, so each action runs on ACTION_UP and the
		 * DOWN event only changes the background.
		 */
		private View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				// Parses the tag: an R.id marker for the radio or default button, or a row
				// position for the delete image.
				final int viewId = Integer.valueOf(v.getTag().toString());

				if (viewId == R.id.radio) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						toggleRadio(v, v.getId());
					}
				} else if (viewId == R.id.btnDefault) {
					// The default button reacts only in edit state; in view mode it is just a
					// label.
					if (bInEditState) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.comm_module_btn_s_press);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(R.drawable.comm_module_btn_s_normal);
							toggleDefaultBtn(v, v.getId());
						}
					}
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(R.drawable.comm_module_btn_delete_press);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(R.drawable.comm_module_btn_delete_normal);
						AlertDialog.Builder builder = new AlertDialog.Builder(AddressListActivity.this);
						builder.setTitle("请选择操作").setMessage("确定删除此项常用地址信息").setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Network availability is checked when the delete is confirmed,
								// not when the icon is pressed.
								if (!CommTools.isNetworkAvailable(AddressListActivity.this)) {
									Message msg = new Message();
									msg.what = Constant.NETWORKUNAVAILABLE;
									mHandler.sendMessage(msg);
								} else {
									mOpType = "2";
									// 删除
									if (mModifyAddressTask != null) {
										mModifyAddressTask.cancel(true);
									}
									mModifyAddressTask = new ModifyAddressTask();
									mModifyAddressTask.execute(mAllPostalInfo.getItem(viewId));
								}
							}
						}).setNegativeButton("取消", null).show();
					}
				}
				return true;
			}
		};

		/**
		 * Flips the flag on the cached item itself before sending: "1" becomes "0" and anything
		 * else becomes "1". The row is not redrawn here; the new state shows after the reload that
		 * follows success.
		 */
		private void toggleDefaultBtn(View v, int pos) {
			PostalInfo item = mAllPostalInfo.getItem(pos);
			// 用postalisDefault来做逻辑处理
			if (item.postalisDefault != null && !item.postalisDefault.equals("") && item.postalisDefault.equals("1")) {
				item.postalisDefault = "0";
			} else {
				item.postalisDefault = "1";
			}
			mOpType = "1";
			// 是否默认
			if (mModifyAddressTask != null) {
				mModifyAddressTask.cancel(true);
			}
			mModifyAddressTask = new ModifyAddressTask();
			mModifyAddressTask.execute(item);
		}

		/**
		 * Tapping another address checks it and unchecks the previous radio if that view still
		 * exists; rows without a view are redrawn by getView from iCheckedId. Tapping the checked
		 * address again clears both to -1. If the id matches but the position is -1, the address
		 * is checked instead.
		 */
		private void toggleRadio(View v, int pos) {
			PostalInfo item = mAllPostalInfo.getItem(pos);

			if (iCheckedId != item.id) {
				if (iCheckedPos != -1 && iCheckedPos != pos) {
					Button prevRadio = (Button) findViewById(iCheckedPos);
					if (prevRadio != null) {
						prevRadio.setBackgroundResource(R.drawable.comm_module_btn_radio_off);
					}
				}
				v.setBackgroundResource(R.drawable.comm_module_btn_radio_on);
				iCheckedId = item.id;
				iCheckedPos = pos;
			} else {
				if (iCheckedId != -1 && iCheckedPos != -1) {
					v.setBackgroundResource(R.drawable.comm_module_btn_radio_off);
					iCheckedPos = -1;
					iCheckedId = -1;
				} else {
					v.setBackgroundResource(R.drawable.comm_module_btn_radio_on);
					iCheckedId = item.id;
					iCheckedPos = pos;
				}
			}
		}

	}

	/**
	 * In edit state or view mode a tap opens the editor with the address, using the position as
	 * request code. In pick mode it toggles the row's radio as a direct tap would.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			ViewHolder holder = (ViewHolder) view.getTag();

			if (bInEditState) {
				// 修改
				Intent intent = new Intent(AddressListActivity.this, AddressEditActivity.class);
				PostalInfo item = mAllPostalInfo.getItem(holder.position);
				intent.putExtra("PostalInfo", item);
				startActivityForResult(intent, position);
			} else {
				switch (iStartFlag) {
				case Constant.ADDRESS_ACTION_VIEW_INDEX:
					Intent intent = new Intent(AddressListActivity.this, AddressEditActivity.class);
					PostalInfo item = mAllPostalInfo.getItem(holder.position);
					intent.putExtra("PostalInfo", item);
					startActivityForResult(intent, position);
					break;
				case Constant.ADDRESS_ACTION_PICK_INDEX:
					mAdapter.toggleRadio(holder.radio, holder.position);
					break;
				}
			}
		}
	};

	/**
	 * Cancelling the running fetch means its onPostExecute is not called, so only the latest
	 * result is applied.
	 */
	private void getAddressData() {
		// 地址列表数据获取
		if (mGetAddressTask != null) {
			mGetAddressTask.cancel(true);
		}
		mGetAddressTask = new GetAddressTask();
		mGetAddressTask.execute();
	}

	private class GetAddressTask extends AsyncTask<Void, Void, PostalInfoList> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// A failure to show the dialog is ignored, in which case mPd keeps its earlier
				// value.
				mPd = ProgressDialog.show(AddressListActivity.this, "请稍后", "数据处理中...");
				mPd.setCancelable(true);
			} catch (Exception e) {
			}
		}

		@Override
		protected PostalInfoList doInBackground(Void... params) {
			return LoginAccessor.getAddress(AddressListActivity.this, 0);
		}

		@Override
		protected void onPostExecute(PostalInfoList pl) {
			super.onPostExecute(pl);
			if (pl != null) {
				mAllPostalInfo.clear();
				mAllPostalInfo = pl;
			}
			if (mPd != null) {
				mPd.dismiss();
			}
			// The current state is reapplied, so a reload made while editing stays in edit layout.
			if (bInEditState) {
				setEditView();
			} else {
				setShowView();
			}
		}
	}

	private class ModifyAddressTask extends AsyncTask<PostalInfo, Void, AddResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mPd = ProgressDialog.show(AddressListActivity.this, "请稍后", "数据处理中...");
				mPd.setCancelable(true);
			} catch (Exception e) {
			}
		}

		@Override
		protected AddResult doInBackground(PostalInfo... params) {
			PostalInfo info = params[0];
			String province = info.postalprovince;
			String city = info.postalcity;
			String area = info.postalarea;

			// Province, city and area names are turned into codes on the item itself through the
			// local database helpers, and the originals are kept for restoring.
			CityDBHelper cdb = new CityDBHelper(AddressListActivity.this);
			info.postalcity = cdb.getCityCode(info.postalcity);

			ProvinceDBHelper pdb = new ProvinceDBHelper(AddressListActivity.this);
			info.postalprovince = pdb.getProvinceCode(info.postalprovince);

			AreaDBHelper adb = new AreaDBHelper(AddressListActivity.this);
			info.postalarea = adb.getAreaCode(info.postalarea);

			if (cdb != null)
				cdb.close();
			if (pdb != null)
				pdb.close();
			if (adb != null)
				adb.close();

			AddResult result = LoginAccessor.addAddress(AddressListActivity.this, info, mOpType);
			// 列表中显示的仍是名称，代码只用于提交
			info.postalprovince = province;
			info.postalcity = city;
			info.postalarea = area;
			return result;
		}

		@Override
		protected void onPostExecute(AddResult result) {
			super.onPostExecute(result);
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}
			if (result == null) {//如果网络访问失败，result可能为null，做null判断并提示。
				Toast.makeText(AddressListActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				// A result of "0" counts as success, and the list is reloaded so the server's view
				// of defaults and deletions is shown.
				if (result.result != null && result.result.equals("0")) {
					String message;
					if (mOpType == "1")
						message = "编辑常用地址成功";
					else
						message = "删除常用地址成功";
					Toast.makeText(AddressListActivity.this, message, Toast.LENGTH_SHORT).show();
					getAddressData();

				} else {
					// A non-empty description from the server is shown in a dialog; otherwise a
					// generic retry toast appears.
					if (result.description != null && !result.description.equals("")) {
						try {
							new AlertDialog.Builder(AddressListActivity.this).setTitle("提示").setMessage(result.description)
									.setCancelable(true).setPositiveButton("确定", null).show();
						} catch (Exception e) {
						}
					} else {
						Toast.makeText(AddressListActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	/**
	 * Caches a row's views together with the position that item clicks read.
	 */
	class ViewHolder {
		int position;
		Button radio;
		ImageView ImgDelete;
		TextView name;
		TextView phone;
		TextView address;
		Button btnDefault;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling unfinished tasks keeps their onPostExecute from running against the destroyed
		// screen.
		if (mGetAddressTask != null && mGetAddressTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetAddressTask.cancel(true);
		}
		if (mModifyAddressTask != null && mModifyAddressTask.getStatus() != AsyncTask.Status.FINISHED) {
			mModifyAddressTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves edit state, and only closes the screen when not editing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bInEditState) {
				bInEditState = false;
				mTitle.setText("常用地址");
				setShowView();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
