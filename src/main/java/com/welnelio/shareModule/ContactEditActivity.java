/*
 * Form for adding or editing a saved contact (name, sex, phone, card type, card number, birthday),
 * submitted on a background task through LoginAccessor.addContact. A Contact passed as the
 * "Passenger" extra switches to edit mode and pre-fills the fields; otherwise the form adds a new
 * contact. Card type index 0 is handled as an ID card: IDTextWatcher filters the number, the
 * birthday row is hidden and the birthday is taken from the number. The save button checks the
 * fields in a fixed order, writes them into mContact, checks the network, asks for confirmation
 * for ID cards and then runs AddContactTask. On success the user confirms a dialog and the
 * activity finishes with RESULT_OK.
 */
package com.welnelio.shareModule;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.entities.AddResult;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.http.LoginAccessor;
import com.welnelio.shareModule.utils.CheckCetiType;
import com.welnelio.shareModule.utils.IDTextWatcher;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.shareModule.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新建、编辑常用联系人
 */
public class ContactEditActivity extends BaseActivity implements View.OnClickListener {

	private ViewGroup mLayoutCardType;
	private ViewGroup mLayoutBrithday;

	private Button mBtnSave;
	private TextView mTvTitle;
	private TextView mTvCardType;
	private TextView mTvBrithday;
	private EditText mEditName;
	private EditText mEditPhone;
	private EditText mEditCardNo;
	private RadioGroup mRadioSex;
	private RadioButton mRadio0;
	private RadioButton mRadio1;
	private RadioButton mRadio2;

	private ProgressDialog mPd;

	private AddContactTask mAddContactTask;

	// 操作类型，标准类型OpType 用来标识 是新增还是修改
	private String mOpType = "0";
	/**
	 * Null in add mode until save creates one; in edit mode it is the passed object, changed in
	 * place.
	 */
	private Contact mContact;

	private String[] cardTypeArray = null;
	/**
	 * Index into cardTypeArray; -1 means no type chosen yet, and it also serves as the preselected
	 * item of the type dialog.
	 */
	private int iCardTypeIndex = -1;
	// 启用身份证格式过滤
	private IDTextWatcher mIDTextWatcher = null;

	/**
	 * Seed for the date picker; mMonth is zero-based, as DatePickerDialog expects.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Id shared by showDialog and onCreateDialog.
	 */
	final private int PICK_DATE_DIALOG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_module_contact_edit);
		mTvTitle = (TextView) findViewById(R.id.title);
		mEditName = (EditText) findViewById(R.id.EditName);
		mEditPhone = (EditText) findViewById(R.id.EditPhone);
		mRadioSex = (RadioGroup) findViewById(R.id.RadioSex);
		mRadio0 = (RadioButton) findViewById(R.id.radio0);
		mRadio1 = (RadioButton) findViewById(R.id.radio1);
		mRadio2 = (RadioButton) findViewById(R.id.radio2);
		cardTypeArray = CommTools.cardTypes;
		mLayoutCardType = (ViewGroup) findViewById(R.id.LayoutCardType);
		mLayoutCardType.setOnClickListener(this);
		mTvCardType = (TextView) findViewById(R.id.TvCardType);
		mEditCardNo = (EditText) findViewById(R.id.EditCardNo);
		mIDTextWatcher = new IDTextWatcher(this, mEditCardNo);
		mLayoutBrithday = (ViewGroup) findViewById(R.id.LayoutBrithday);
		mLayoutBrithday.setOnClickListener(this);
		mTvBrithday = (TextView) findViewById(R.id.TvBrithday);

		mContact = (Contact) getIntent().getSerializableExtra("Passenger");

		if (mContact != null) {
			mOpType = "1";
			mTvTitle.setText("用户中心|编辑常用联系人");
			mEditName.setText(mContact.name);
			mEditName.requestFocus();

			if (mContact.sex != null) {
				if (mContact.sex.equals("0")) {
					mRadio0.setChecked(true);
				} else if (mContact.sex.equals("1")) {
					mRadio1.setChecked(true);
				} else {
					mRadio2.setChecked(true);
				}
			}
			mEditPhone.setText(mContact.phone);
			// Puts the cursor after the pre-filled phone number.
			mEditPhone.setSelection(mContact.phone.length());
			String card = CommTools.getCardName(mContact.cardType);
			mTvCardType.setText(card);
			// The stored type code is turned into its display name and then into its list
			// position.
			iCardTypeIndex = CommTools.getCardPosition(card);
			if (iCardTypeIndex == 0) {
				mEditCardNo.addTextChangedListener(mIDTextWatcher);
				mLayoutBrithday.setVisibility(View.GONE);
			}
			// The watcher is attached before this, so an ID number that is filled in passes
			// through it too.
			mEditCardNo.setText(mContact.cardNo);
			mTvBrithday.setText(mContact.birthday);
		} else {
			mOpType = "0";
			mTvTitle.setText("用户中心|新增常用联系人");
		}

		mBtnSave = (Button) findViewById(R.id.BtnSave);
		mBtnSave.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) stops onPostExecute from running, so no dialog is shown for an activity
		// that is gone.
		if (mAddContactTask != null
				&& mAddContactTask.getStatus() != AsyncTask.Status.FINISHED) {
			mAddContactTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LayoutCardType) {
			new AlertDialog.Builder(this)
					.setTitle("选择证件类型")
					.setSingleChoiceItems(cardTypeArray, iCardTypeIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Picking the same type keeps the typed number; a different
									// type clears it because the formats differ.
									if (iCardTypeIndex != whichButton) {
										iCardTypeIndex = whichButton;
										mTvCardType
												.setText(cardTypeArray[iCardTypeIndex]);
										mEditCardNo.setText("");
										mEditCardNo.requestFocus();
										if (iCardTypeIndex == 0) {
											mEditCardNo
													.addTextChangedListener(mIDTextWatcher);
											mLayoutBrithday
													.setVisibility(View.GONE);
										} else {
											// Leaving the ID card type removes the filter and
											// shows the birthday row so the user can enter a
											// birthday by hand.
											mEditCardNo
													.removeTextChangedListener(mIDTextWatcher);
											mLayoutBrithday
													.setVisibility(View.VISIBLE);
										}
									}
									dialog.dismiss();
								}
							}).show();
		} else if (v.getId() == R.id.LayoutBrithday) {
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Seeds the picker from the birthday on screen; empty or badly formed text falls
				// back to 1980-01-01 (month 0 is January).
				Date date = sdfDate.parse(mTvBrithday.getText().toString());
				// Date.getYear counts from 1900, and getMonth is zero-based like the picker.
				mYear = date.getYear() + 1900;
				mMonth = date.getMonth();
				mDay = date.getDate();
			} catch (ParseException e) {
				mYear = 1980;
				mMonth = 0;
				mDay = 1;
				e.printStackTrace();
			}
			showDialog(PICK_DATE_DIALOG);
		} else if (v.getId() == R.id.BtnSave) {
			String name = mEditName.getText().toString();
			if ("".equals(name)) {
				mEditName.requestFocus();
				Toast.makeText(ContactEditActivity.this, "请填写姓名",
						Toast.LENGTH_LONG).show();
			} else if (!name
					.matches("(^[\u4e00-\u9fa5]{2,10}$)|(^[a-zA-Z][a-zA-Z\\s\\/]{0,48}[a-zA-Z]$)")) {
				mEditName.requestFocus();
				Toast.makeText(ContactEditActivity.this,
						"姓名应为2-10个中文字符或2-50个英文字符", Toast.LENGTH_LONG).show();
			} else {
				String phone = mEditPhone.getText().toString();
				// Phone is optional, but when given it must be exactly 11 digits.
				if (!StringUtil.isEmpty(phone) && !phone.matches("[0-9]{11}")) {
					mEditPhone.requestFocus();
					Toast.makeText(ContactEditActivity.this, "请填写正确的手机号码",
							Toast.LENGTH_LONG).show();
				} else {
					String cardType = mTvCardType.getText().toString();
					String cardNo = mEditCardNo.getText().toString();
					// Card type and card number must be given together or left out together.
					if (!StringUtil.isEmpty(cardType)
							&& StringUtil.isEmpty(cardNo)) {
						mEditCardNo.requestFocus();
						Toast.makeText(ContactEditActivity.this, "请填写证件号码",
								Toast.LENGTH_LONG).show();
					} else if (!StringUtil.isEmpty(cardNo)
							&& StringUtil.isEmpty(cardType)) {
						mEditCardNo.requestFocus();
						Toast.makeText(ContactEditActivity.this, "请选择证件类型",
								Toast.LENGTH_LONG).show();
					} else if (cardNo.matches("(^.*[\u4e00-\u9fa5]+.*$)")&&cardNo.length() > 15) {
						mEditCardNo.requestFocus();
						Toast.makeText(ContactEditActivity.this,
								"证件号码应在15个中文字符或30个英文字符内", Toast.LENGTH_LONG).show();
					} else {
						String birthday = null;
						if (iCardTypeIndex == 0) {
							if (!CheckCetiType.isIdCard(cardNo)) {
								mEditCardNo.requestFocus();
								Toast.makeText(ContactEditActivity.this,
										"请填写正确的身份证号", Toast.LENGTH_LONG)
										.show();
								return;
							} else {
								// 从身份证号中取出生日期
								String year = null;
								String month = null;
								String day = null;
								// A 15-character number stores its birthday as YYMMDD in
								// characters 7 to 12 with the century taken as 19, so 491231 gives
								// 1949-12-31. Otherwise the number stores YYYYMMDD in characters 7
								// to 14.
								if (cardNo.length() == 15) {
									year = "19" + cardNo.substring(6, 8);
									month = cardNo.substring(8, 10);
									day = cardNo.substring(10, 12);
								} else {
									year = cardNo.substring(6, 10);
									month = cardNo.substring(10, 12);
									day = cardNo.substring(12, 14);
								}
								birthday = year + "-" + month + "-" + day;
							}
						} else {
							// For types other than the ID card the birthday comes from the picker
							// text and may be empty.
							birthday = mTvBrithday.getText().toString();
						}
						if (mContact == null) {
							mContact = new Contact();
						}
						mContact.name = name;
						mContact.phone = phone;
						// Converts the displayed type name back into the stored code.
						mContact.cardType = CommTools.getCardType(cardType);
						mContact.cardNo = cardNo;
						mContact.birthday = birthday;

						// Stays empty when no radio button is checked and is passed that way to
						// getSexId.
						String sex = "";
						int checkId = mRadioSex.getCheckedRadioButtonId();
						if (checkId == mRadio0.getId()) {
							sex = mRadio0.getText().toString();
						} else if (checkId == mRadio1.getId()) {
							sex = mRadio1.getText().toString();
						} else if (checkId == mRadio2.getId()) {
							sex = mRadio2.getText().toString();
						} 
						mContact.sex = LoginUtil.getSexId(sex);

						if (!CommTools.isNetworkAvailable(this)) {
							// Without a network the only button closes this form, losing the
							// input, and opens the wireless settings.
							new AlertDialog.Builder(this)
									.setTitle("提示")
									.setMessage(R.string.unavailablenetwork)
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													mContext.finish();
													mContext.startActivity(new Intent(
															Settings.ACTION_WIRELESS_SETTINGS));
												}
											}).show();
						} else if (iCardTypeIndex == 0) {
							// ID cards get a confirmation showing the number before the request is
							// sent; Cancel only closes the dialog.
							new AlertDialog.Builder(this)
									.setTitle("提示")
									.setMessage(
											"身份证号：\n    " + mContact.cardNo)
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													saveContact(mContact);
												}
											})
									.setNegativeButton(android.R.string.cancel,
											null).show();
						} else {
							saveContact(mContact);
						}
					}
				}
			}
		}
	}

	/**
	 * 保存当前的常用联系人信息
	 */
	private void saveContact(Contact item) {
		// Cancelling the earlier task means only the latest submission reports a result.
		if (mAddContactTask != null) {
			mAddContactTask.cancel(true);
		}
		mAddContactTask = new AddContactTask();
		mAddContactTask.execute(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// Other ids return null without going through BaseActivity's controller.
		case PICK_DATE_DIALOG:
			dialog = new DatePickerDialog(this, dateSetListener, mYear, mMonth,
					mDay);
			break;
		}

		return dialog;
	}

	/**
	 * 提交常用联系人信息
	 */
	private class AddContactTask extends AsyncTask<Contact, Void, AddResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any failure to show the progress dialog is ignored, so the request still runs.
			try {
				mPd = ProgressDialog.show(ContactEditActivity.this, "请稍后",
						"数据处理中...");
				mPd.setCancelable(true);
			} catch (Exception e) {
			}
		}

		@Override
		protected AddResult doInBackground(Contact... params) {
			// Runs off the UI thread; mOpType tells the server whether this is an add ("0") or an
			// edit ("1").
			return LoginAccessor.addContact(ContactEditActivity.this,
					params[0], mOpType);
		}

		@Override
		protected void onPostExecute(AddResult result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}

			// Null means no usable response; result "0" is success; otherwise the server's
			// description is shown if it has one, else a generic retry message.
			if (result == null) {
				Toast.makeText(ContactEditActivity.this, "请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else if (result.result != null && result.result.equals("0")) {
				try {
					String message;
					if (mOpType == "0") {
						message = "添加常用联系人成功";
					} else {
						message = "编辑常用联系人成功";
					}
					// Not cancelable, so the user must press OK, which returns RESULT_OK to the
					// caller and closes the form.
					new AlertDialog.Builder(ContactEditActivity.this)
							.setTitle("提示").setMessage(message)
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											setResult(RESULT_OK);
											finish();
										}
									}).show();
				} catch (Exception e) {
				}
			} else if (result.description != null
					&& !result.description.equals("")) {
				try {
					new AlertDialog.Builder(ContactEditActivity.this)
							.setTitle("提示").setMessage(result.description)
							.setCancelable(true)
							.setPositiveButton(android.R.string.ok, null)
							.show();
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(ContactEditActivity.this, "请稍后再试",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Stores the picked date so the picker reopens on it and writes it as yyyy-MM-dd. The Date
	 * constructor counts years from 1900, so 1980, 0, 1 becomes "1980-01-01".
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
			mTvBrithday.setText(sdfDate.format(date));
		}
	};

}
