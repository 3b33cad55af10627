/*
 * Loads the user's saved contacts from the server in the background and shows them in a list in
 * one of three modes: view, single pick or multi pick. The mode comes from the "action_model"
 * extra. onCreate reads any preselected contacts and binds the views, then getContactData starts
 * GetContactTask. That task's onPostExecute replaces mAllPassengers and redraws through
 * setEditView or setShowView. In edit state, rows can toggle the default flag or be deleted; both
 * go through ModifyContactTask, which reloads the list on success. The adapter and the touch and
 * click listeners all share mAllPassengers, the pick fields and bInEditState. BtnSelected returns
 * the picked contacts to the caller through setResult.
 */
package com.welnelio.shareModule;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.welnelio.shareModule.entities.AddResult;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.entities.ContactList;
import com.welnelio.shareModule.http.LoginAccessor;

import java.util.ArrayList;

public class ContactListActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitle;
	private Button mBtnAdd;
	private Button mBtnEdit;
	private Button mBtnFinish;
	private Button mBtnSelected;
	private GetContactTask mGetContactTask;
	private ModifyContactTask mModifyContactTask;
	/**
	 * The list every part of the screen reads. The adapter has no copy of its own, and each
	 * successful fetch swaps in a new object, so always reach it through this field.
	 */
	private ContactList mAllPassengers;
	private ContactList mSelectedContactData;
	private ContactListAdapter mAdapter;
	private TextView mContactTip;
	private ViewFlipper viewFlipper;
	private ProgressDialog mPd;
	private ListView mList;
	private ViewGroup mBottom;
	/**
	 * Stays -1 until onCreate reads the launch extra, which defaults to view mode when absent.
	 */
	private int iStartFlag = -1;
	private boolean bInEditState = false;
	/**
	 * List position of the radio currently drawn as on, or -1 when none is; it is re-derived by
	 * getView while rows are drawn.
	 */
	private int iPrevCheckedPos = -1;
	/**
	 * Contact id, not list position, of the single-pick choice; -1 means nothing is chosen yet.
	 */
	private int iCheckedContactId = -1;
	/**
	 * Contact ids ticked in multi-pick mode. It is filled from the preselected data, from default
	 * contacts while drawing, and from taps.
	 */
	private ArrayList<Integer> checkedContactIds = new ArrayList<Integer>();
	/**
	 * Operation code sent with ModifyContactTask: "1" after a default toggle and "2" before a
	 * delete. It also picks the success message.
	 */
	private String mOpType = "1";

	/**
	 * Uses the position stored in the row's holder to find the contact. The request code is the
	 * row position, but onActivityResult ignores it and reloads on any RESULT_OK.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (bInEditState) {
				Intent addIntent = new Intent(ContactListActivity.this,
						ContactEditActivity.class);
				Contact item = mAllPassengers.getItem(holder.position);
				addIntent.putExtra("Passenger", item);
				startActivityForResult(addIntent, position);
			} else {
				switch (iStartFlag) {
				case Constant.CONTACT_ACTION_VIEW_INDEX:
					Intent addIntent = new Intent(ContactListActivity.this,
							ContactEditActivity.class);
					Contact item = mAllPassengers.getItem(holder.position);
					addIntent.putExtra("Passenger", item);
					startActivityForResult(addIntent, position);
					break;
				case Constant.CONTACT_ACTION_SINGLE_PICK_INDEX:
					// Single pick keys the toggle by list position, while multi pick keys it by
					// contact id, matching what each toggle method expects.
					mAdapter.toggleRadio(holder.radio, holder.position);
					break;
				case Constant.CONTACT_ACTION_MULTI_PICK_INDEX:
					Contact boxContact = mAllPassengers.getItem(holder.position);
					mAdapter.toggleCheckBox(holder.box, boxContact.id);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comm_module_contact_list);

		// When offline, only the layout is set: no views are bound and no fetch starts, so the
		// fields above stay unset.
		if (!CommTools.isNetworkAvailable(ContactListActivity.this)) {
			Message msg = new Message();
			msg.what = Constant.NETWORKUNAVAILABLE;
			mHandler.sendMessage(msg);
		} else {
			// 获取启动参数
			Intent i = getIntent();
			iStartFlag = i.getIntExtra("action_model", Constant.CONTACT_ACTION_VIEW_INDEX);

			// Must follow the read of iStartFlag, since it branches on the mode.
			getSelectedContact();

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
			mContactTip = (TextView) findViewById(R.id.TvContactTip);
			viewFlipper = (ViewFlipper)findViewById(R.id.contact_list_viewFlipper);
			// Created before the fetch because getContactData calls clear() on it.
			mAllPassengers = new ContactList();
			getContactData();
		}
	}

	/**
	 * 获取已选的乘车人信息
	 */
	private void getSelectedContact() {
		// 已选的联系人
		mSelectedContactData = (ContactList) getIntent()
				.getSerializableExtra("selected_data");
		// Single pick seeds the choice only when exactly one contact was passed in. With two, the
		// id stays -1 and getView falls back to the default contact.
		if (iStartFlag == Constant.CONTACT_ACTION_SINGLE_PICK_INDEX) {
			if (mSelectedContactData != null && mSelectedContactData.size() == 1) {
				iCheckedContactId = mSelectedContactData.getFirstItem().id;
			}
		} else if (iStartFlag == Constant.CONTACT_ACTION_MULTI_PICK_INDEX) {
			if (mSelectedContactData != null
					&& mSelectedContactData.size() > 0) {
				for (Contact item : mSelectedContactData.getList()) {
					checkedContactIds.add(item.id);
				}
			}
		}
	}

	/**
	 * Reloads after an add or edit screen returns RESULT_OK, whatever the request code was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			getContactData();
		}
	}

	/**
	 * 设置用户中心界面样式
	 */
	@SuppressLint("NewApi")
	private void setShowView() {
		// Leaves edit state first; both pick modes share one title and setActionPick.
		bInEditState = false;

		if (iStartFlag == Constant.CONTACT_ACTION_VIEW_INDEX) {
			mTitle.setText("用户中心|常用联系人");

			// 设置查看按钮样式
			setActionView();
		} else {
			mTitle.setText("用户中心|选择常用联系人");

			// 设置确认按钮样式
			setActionPick();
		}
	}

	/**
	 * 设置查看按钮样式
	 */
	@SuppressLint("NewApi")
	private void setActionView() {
		mBtnAdd.setVisibility(View.VISIBLE);
		mBtnFinish.setVisibility(View.GONE);
		// The flipper holds the list and the empty tip, so showNext swaps between them. Checking
		// the current view first means it flips only when the wrong one is showing.
		if (mAllPassengers != null && mAllPassengers.size() > 0) {
			mBtnEdit.setVisibility(View.VISIBLE);
			if (viewFlipper.getCurrentView() == mContactTip)
				viewFlipper.showNext();
			if (mAdapter == null) {
				mAdapter = new ContactListAdapter(this);
				mList.setAdapter(mAdapter);
			} else
				mAdapter.notifyDataSetChanged();
		} else {
			mBtnEdit.setVisibility(View.GONE);
			if (viewFlipper.getCurrentView() == mList)
				viewFlipper.showNext();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		mBottom.setVisibility(View.GONE);
	}

	/**
	 * 设置确认按钮样式
	 */
	@SuppressLint("NewApi")
	private void setActionPick() {
		// 设置按钮
		iPrevCheckedPos = -1;
		// Position tracking was cleared just above so getView records it again while redrawing.
		// The bottom bar with the confirm button appears only when there is something to pick.
		mBtnAdd.setVisibility(View.VISIBLE);
		mBtnFinish.setVisibility(View.GONE);
		if (mAllPassengers != null && mAllPassengers.size() > 0) {
			mBtnEdit.setVisibility(View.VISIBLE);
			if (viewFlipper.getCurrentView() == mContactTip)
				viewFlipper.showNext();
			if (mAdapter == null) {
				mAdapter = new ContactListAdapter(this);
				mList.setAdapter(mAdapter);
			} else
				mAdapter.notifyDataSetChanged();
			mBottom.setVisibility(View.VISIBLE);
		} else {
			mBtnEdit.setVisibility(View.GONE);
			if (viewFlipper.getCurrentView() == mList)
				viewFlipper.showNext();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			mBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置编辑按钮样式
	 */
	@SuppressLint("NewApi")
	private void setEditView() {
		// Rows redraw with delete icons and default toggles because getView reads this flag.
		bInEditState = true;

		mTitle.setText("用户中心|编辑常用联系人");
		mBtnAdd.setVisibility(View.GONE);
		mBtnFinish.setVisibility(View.VISIBLE);
		mBtnEdit.setVisibility(View.GONE);
		if (mAllPassengers != null && mAllPassengers.size() > 0) {
			if (viewFlipper.getCurrentView() == mContactTip)
				viewFlipper.showNext();
			if (mAdapter == null) {
				mAdapter = new ContactListAdapter(this);
				mList.setAdapter(mAdapter);
			} else
				mAdapter.notifyDataSetChanged();
		} else {
			if (viewFlipper.getCurrentView() == mList)
				viewFlipper.showNext();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		mBottom.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels unfinished fetch or modify tasks so their results are not delivered to this
		// closed screen.
		if (mGetContactTask != null
				&& mGetContactTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetContactTask.cancel(true);
		}
		if (mModifyContactTask != null
				&& mModifyContactTask.getStatus() != AsyncTask.Status.FINISHED) {
			mModifyContactTask.cancel(true);
		}
	}

	/**
	 * 获取常用联系人列表
	 */
	private void getContactData() {
		// Empties the list and redraws before fetching, so stale rows are not shown while loading.
		// Any earlier fetch is cancelled so its result cannot land after this one.
		mAllPassengers.clear();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		if (mGetContactTask != null) {
			mGetContactTask.cancel(true);
		}
		mGetContactTask = new GetContactTask();
		mGetContactTask.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnEdit) {
			// 编辑
			setEditView();
		} else if (v.getId() == R.id.BtnFinish) {
			// 完成
			setShowView();
		} else if (v.getId() == R.id.BtnAdd) {
			// 添加
			Intent iAdd = new Intent(this, ContactEditActivity.class);
			// The button id serves as the request code; the result handler reloads the same way
			// regardless.
			startActivityForResult(iAdd, R.id.BtnAdd);
		} else if (v.getId() == R.id.BtnSelected) {
			// Builds the result in list order, so only contacts present in the current server list
			// count. A preselected id missing from it is dropped.
			ContactList result = new ContactList();
			for (Contact item : mAllPassengers.getList()) {
				if (iStartFlag == Constant.CONTACT_ACTION_SINGLE_PICK_INDEX) {
					// 单选时找到即结束
					if (iCheckedContactId == Integer.valueOf(item.id)) {
						result.addItem(item);
						break;
					}
				} else if (iStartFlag == Constant.CONTACT_ACTION_MULTI_PICK_INDEX) {
					// Each ticked id that equals this contact's id adds the item to the result.
					for (int contactId : checkedContactIds) {
						if (Integer.valueOf(item.id) == contactId) {
							result.addItem(item);
						}
					}
				}
			}

			// Nothing matched: shows a toast and keeps the screen open.
			if (result.size() == 0) {
				Toast.makeText(this, "请选择常用联系人", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reuses the launching intent, so its original extras return along with selected_data.
			Intent intent = getIntent();
			intent.putExtra("selected_data", result);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// Back in edit state only leaves edit mode; otherwise it closes the screen. The key is
		// consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bInEditState) {
				setShowView();
			} else {
				this.finish();
			}
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	/**
	 * position is rewritten on every getView, so a recycled row always maps to its current item.
	 */
	class ViewHolder {
		ImageView ImgDelete;
		TextView name;
		TextView phone;
		TextView cardtype;
		TextView cardNo;
		Button btnDefault;
		Button radio;
		Button box;
		int position;
	}

	/**
	 * Reads the activity's fields directly, so data changes take effect only after
	 * notifyDataSetChanged.
	 */
	private class ContactListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public ContactListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mAllPassengers.size();
		}

		public Object getItem(int position) {
			return mAllPassengers.getItem(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (position < 0)
				throw new AssertionError("tried to get a view out of range");

			// Recycles convertView when given and keeps child lookups in the holder stored as its
			// tag.
			Contact item = mAllPassengers.getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.comm_module_contact_list_item, null);
				holder = new ViewHolder();
				holder.ImgDelete = (ImageView) convertView
						.findViewById(R.id.ImgDelete);
				holder.box = (Button) convertView.findViewById(R.id.box);
				holder.radio = (Button) convertView.findViewById(R.id.radio);
				holder.name = (TextView) convertView.findViewById(R.id.TvName);
				holder.phone = (TextView) convertView.findViewById(R.id.TvPhone);
				holder.cardtype = (TextView) convertView
						.findViewById(R.id.TvCardType);
				holder.cardNo = (TextView) convertView
						.findViewById(R.id.TvCardNo);
				holder.btnDefault = (Button) convertView
						.findViewById(R.id.btnDefault);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.position = position;
			holder.name.setText(item.name);
			holder.phone.setText(item.phone);
			holder.cardtype.setText(CommTools.getCardName(item.cardType));
			holder.cardNo.setText(item.cardNo);

			// In edit state, the delete icon's tag is the row position. The default button's tag
			// is R.id.btnDefault and its view id is set to the position. The touch listener reads
			// the tag to tell the controls apart and the id to find the row.
			if (bInEditState) {
				holder.ImgDelete.setVisibility(View.VISIBLE);
				holder.ImgDelete.setTag(position);
				holder.ImgDelete.setOnTouchListener(touchListener);
				holder.box.setVisibility(View.GONE);
				holder.radio.setVisibility(View.GONE);
				holder.btnDefault.setOnTouchListener(touchListener);
				holder.btnDefault.setTag(R.id.btnDefault);
				holder.btnDefault.setId(position);
				holder.btnDefault.setVisibility(View.VISIBLE);
				if (item.isDefault == 1) {
					holder.btnDefault.setText("取消默认");
					holder.btnDefault
							.setBackgroundResource(R.drawable.comm_module_btn_s_press);
				} else {
					holder.btnDefault.setText("设为默认");
					holder.btnDefault
							.setBackgroundResource(R.drawable.comm_module_btn_s_normal);
				}
			} else {
				holder.ImgDelete.setVisibility(View.GONE);
				holder.box.setVisibility(View.GONE);
				holder.radio.setVisibility(View.GONE);
				if (item.isDefault == 1) {
					holder.btnDefault.setVisibility(View.VISIBLE);
					holder.btnDefault.setText("默认");
					holder.btnDefault
							.setBackgroundResource(R.drawable.comm_module_btn_s_press);
				} else {
					holder.btnDefault.setVisibility(View.GONE);
				}
				switch (iStartFlag) {
				case Constant.CONTACT_ACTION_VIEW_INDEX:
					break;
				case Constant.CONTACT_ACTION_SINGLE_PICK_INDEX:

					holder.radio.setVisibility(View.VISIBLE);
					holder.radio.setOnTouchListener(touchListener);
					holder.radio.setTag(R.id.radio);
					holder.radio.setId(position);

					// With a choice known, only the matching contact's radio is on. Otherwise
					// drawing a default contact makes it the choice: with no preselection and a
					// default at position 2, iCheckedContactId becomes its id and iPrevCheckedPos
					// becomes 2.
					if (iCheckedContactId != -1) {
						if (iCheckedContactId == item.id) {
							iPrevCheckedPos = position;
							holder.radio
									.setBackgroundResource(R.drawable.comm_module_btn_radio_on);
						} else {
							holder.radio
									.setBackgroundResource(R.drawable.comm_module_btn_radio_off);
						}
					} else {
						if (item.isDefault == 1) {
							iCheckedContactId = item.id;
							iPrevCheckedPos = position;
							holder.radio
									.setBackgroundResource(R.drawable.comm_module_btn_radio_on);
						} else {
							holder.radio
									.setBackgroundResource(R.drawable.comm_module_btn_radio_off);
						}
					}
					break;
				case Constant.CONTACT_ACTION_MULTI_PICK_INDEX:

					holder.box.setVisibility(View.VISIBLE);
					holder.box.setOnTouchListener(touchListener);
					holder.box.setTag(R.id.box);
					// The checkbox's view id is set to the contact id, so toggleCheckBox receives
					// an id, not a position.
					holder.box.setId(item.id);

					holder.box
							.setBackgroundResource(R.drawable.comm_module_btn_check_off);
					// While no ids are ticked, each default contact drawn is added to the ticked
					// set, so defaults start out checked.
					if (checkedContactIds.size() > 0) {
						for (int checkedId : checkedContactIds) {
							if (checkedId == item.id) {
								holder.box
										.setBackgroundResource(R.drawable.comm_module_btn_check_on);
							}
						}
					} else {
						if (item.isDefault == 1) {
							checkedContactIds.add(item.id);
							holder.box
									.setBackgroundResource(R.drawable.comm_module_btn_check_on);
						}
					}
					break;
				}
			}

			return convertView;
		}

		@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
		private View.OnTouchListener touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int viewId = Integer.valueOf(v.getTag().toString());
				if (viewId == R.id.box) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						toggleCheckBox(v, v.getId());
					}
				} else if (viewId == R.id.radio) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						toggleRadio(v, v.getId());
					}
				} else if (viewId == R.id.btnDefault) {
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
						// On release, confirming the dialog sets operation "2", cancels any
						// running modify task and sends the contact at the position taken from the
						// tag.
						new AlertDialog.Builder(ContactListActivity.this)
								.setTitle("请选择操作")
								.setMessage("确定删除此项常用人信息")
								.setCancelable(true)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();

												if (!CommTools
														.isNetworkAvailable(ContactListActivity.this)) {
													Message msg = new Message();
													msg.what = Constant.NETWORKUNAVAILABLE;
													mHandler.sendMessage(msg);
												} else {
													mOpType = "2";
													if (mModifyContactTask != null)
														mModifyContactTask
																.cancel(true);
													mModifyContactTask = new ModifyContactTask();
													mModifyContactTask
															.execute(mAllPassengers
																	.getItem(viewId));
												}
											}
										}).setNegativeButton("取消", null).show();
					}
				}
				return true;
			}
		};

		/**
		 * Flips isDefault on the local item before the request; the list is rebuilt from the
		 * server only when the server reports success.
		 */
		private void toggleDefaultBtn(View v, int pos) {
			Contact item = mAllPassengers.getItem(pos);
			if (item.isDefault == 1) {
				item.isDefault = 0;
			} else {
				item.isDefault = 1;
			}

			mOpType = "1";
			if (mModifyContactTask != null)
				mModifyContactTask.cancel(true);
			mModifyContactTask = new ModifyContactTask();
			mModifyContactTask.execute(item);
		}

		/**
		 * A tap on an unchosen row redraws the list to clear the old radio and records the new
		 * choice: with 1 chosen, tapping 3 makes 3 chosen. A tap on the chosen row clears the
		 * choice back to -1, leaving nothing picked.
		 */
		private void toggleRadio(View v, int pos) {
			Contact item = mAllPassengers.getItem(pos);
			if (iCheckedContactId != item.id && iPrevCheckedPos != pos) {
				if (iPrevCheckedPos != -1 && iPrevCheckedPos != pos) {
					notifyDataSetChanged();
				}
				v.setBackgroundResource(R.drawable.comm_module_btn_radio_on);
				iCheckedContactId = item.id;
				iPrevCheckedPos = pos;
			} else {
				v.setBackgroundResource(R.drawable.comm_module_btn_radio_off);
				iCheckedContactId = -1;
				iPrevCheckedPos = -1;
			}
		}

		/**
		 * Adds the id if absent and removes it if present; contains compares by value through
		 * autoboxing.
		 */
		private void toggleCheckBox(View v, int contactId) {
			if (!checkedContactIds.contains(contactId)) {
				v.setBackgroundResource(R.drawable.comm_module_btn_check_on);
				checkedContactIds.add(contactId);
			} else {
				v.setBackgroundResource(R.drawable.comm_module_btn_check_off);
				for (int i = 0; i < checkedContactIds.size(); i++) {
					if (contactId == checkedContactIds.get(i)) {
						checkedContactIds.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Sends one contact with the operation code as it stands when doInBackground runs.
	 */
	private class ModifyContactTask extends
			AsyncTask<Contact, Void, AddResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any failure to show the progress dialog is ignored, and the task proceeds without
			// it.
			try {
				mPd = ProgressDialog.show(ContactListActivity.this, "请稍后",
						"数据处理中...");
				mPd.setCancelable(true);
			} catch (Exception e) {
			}
		}

		@Override
		protected AddResult doInBackground(Contact... params) {
			return LoginAccessor.addContact(ContactListActivity.this, params[0], mOpType);
		}

		@Override
		protected void onPostExecute(AddResult result) {
			super.onPostExecute(result);

			// A null result gets a generic retry toast. On result "0" the dialog stays up: the
			// reload's onPreExecute reuses it while it is still showing, and the reload's
			// onPostExecute dismisses it.
			if (result == null) {
				if (mPd != null && mPd.isShowing())
					mPd.dismiss();
				Toast.makeText(ContactListActivity.this, "请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else if (result.result != null && result.result.equals("0")) {
				String message;
				if (mOpType == "1") {
					message = "编辑常用联系人成功";
				} else {
					message = "删除常用联系人成功";
				}
				Toast.makeText(ContactListActivity.this, message,
						Toast.LENGTH_SHORT).show();
				getContactData();
			} else {
				if (mPd != null && mPd.isShowing())
					mPd.dismiss();

				// A server description, when present, is shown in a dialog; otherwise a generic
				// toast is shown.
				if (result.description != null
						&& !result.description.equals("")) {
					try {
						new AlertDialog.Builder(ContactListActivity.this)
								.setTitle("提示").setMessage(result.description)
								.setCancelable(true)
								.setPositiveButton(android.R.string.ok, null)
								.show();
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(ContactListActivity.this, "请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class GetContactTask extends AsyncTask<Void, Void, ContactList> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Reuses a dialog still showing from a modify call instead of stacking a second
				// one.
				if (mPd == null || !mPd.isShowing()) {
					mPd = ProgressDialog.show(ContactListActivity.this, "请稍后",
							"数据处理中...");
					mPd.setCancelable(true);
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected ContactList doInBackground(Void... params) {
			return LoginAccessor.getContacts(ContactListActivity.this, 0);
		}

		@Override
		protected void onPostExecute(ContactList result) {
			super.onPostExecute(result);

			// A null result keeps the list cleared by getContactData, so the empty tip shows. The
			// screen then redraws in whichever state was active.
			if (result != null)
				mAllPassengers = result;
			if (mPd != null)
				mPd.dismiss();
			if (bInEditState) {
				setEditView();
			} else
				setShowView();
		}
	}
}
