/*
 * Screen for adding a new passenger or editing one passed in as the "Passenger" extra, collecting
 * a name, an ID type and an ID number. Save validates each field in turn, stops at the first
 * failure with a shake and a toast, then returns the filled Contact plus the sync checkbox state
 * in the result intent. The ID type is picked from Constants.cardTypes in a single-choice dialog;
 * only the first type gets cardIdTextWatcher, which limits input to digits and X and upper-cases
 * x. iCardTypeIndex is the shared state linking the picker, the watcher and the displayed type.
 */
package com.welnelio.highrail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.highrail.util.Constants;
import com.welnelio.highrail.util.TrainUtil;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.entities.Contact;
import com.welnelio.shareModule.utils.CheckCetiType;

public class PassengerEditActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnSave,mBtnCancel; 
	private TextView mTvTitle,mTvCardType;
	private Contact mContact;
	private ViewGroup mLayoutCardType;
	private EditText mEditName,mEditCardNo;
	private CheckBox synCheck;
	
	private String[] cardTypeArray = null;
	/**
	 * Index into cardTypeArray; index 0 is the type that has the digit-and-X filter attached.
	 */
	private int iCardTypeIndex = 0;//默认选择第一个证件类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passenger_edit);
		
		mTvTitle=(TextView) findViewById(R.id.title);
		mEditName=(EditText) findViewById(R.id.EditName);
		
		mLayoutCardType=(ViewGroup) findViewById(R.id.LayoutCardType);
		cardTypeArray = Constants.cardTypes;
		mTvCardType = (TextView) findViewById(R.id.TvCardType);
		mTvCardType.setText(cardTypeArray[iCardTypeIndex]);
		mTvCardType.setOnClickListener(this);
		
		mEditCardNo=(EditText) findViewById(R.id.EditCardNo);
		synCheck = (CheckBox) findViewById(R.id.checkBox);
		
		// Initial checkbox state comes from the stored sync preference; the drawable is swapped by
		// hand to match the checked state, here and in the listener.
		boolean syn = TrainUtil.getSyn(this);
		if (syn) {
			synCheck.setChecked(true);
			synCheck.setButtonDrawable(R.drawable.check1_active);
		}else {
			synCheck.setChecked(false);
			synCheck.setButtonDrawable(R.drawable.check1_normal);
		}
		synCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					synCheck.setButtonDrawable(R.drawable.check1_active);
				}else {
					synCheck.setButtonDrawable(R.drawable.check1_normal);
				}
			}
		});
		
		//获取界面传递过来的数据
		mContact=(Contact) getIntent().getSerializableExtra("Passenger");
		if(mContact != null){
			mTvTitle.setText("编辑乘坐人");
			mEditName.setText(mContact.name);
			mEditName.requestFocus();
			String card = TrainUtil.getCardName(mContact.cardType);
			// In edit mode the stored card type code is turned into its display name, then into
			// its position in the picker so the dialog opens on it.
			iCardTypeIndex = TrainUtil.getCardPosition(card);
			mTvCardType.setText(card);
			mEditCardNo.setText(mContact.cardNo);
			// Puts the cursor after the existing number.
			mEditCardNo.setSelection(mContact.cardNo.length());
		}else{
			mTvTitle.setText("新增乘坐人");
		}		
		// Runs after edit mode may have changed the index, so an edited passenger with a non-first
		// card type gets no filter.
		if(iCardTypeIndex == 0){
			mEditCardNo.addTextChangedListener(cardIdTextWatcher);
		}
		mBtnSave=(Button)findViewById(R.id.BtnSave);
		mBtnSave.setOnClickListener(this);
		
		mBtnCancel=(Button)findViewById(R.id.BtnCancel);
		mBtnCancel.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.BtnSave:
			Animation shake = AnimationUtils.loadAnimation(this,R.anim.shake);
			String name = mEditName.getText().toString();
			if("".equals(name)){
				mEditName.requestFocus();
				mEditName.startAnimation(shake);
				Toast.makeText(this, "请至少填写一项中英文名", Toast.LENGTH_LONG).show();
				break;
			}
			// Accepts either 2 to 10 CJK characters, or Latin text that starts and ends with a
			// letter with letters, spaces or slashes between, 2 to 50 characters in all; "Li Lei"
			// passes, a single "A" fails.
			String english_regexp = "(^[一-龥]{2,10}$)|(^[a-zA-Z][a-zA-Z\\s\\/]{0,48}[a-zA-Z]$)";
			if (!name.matches(english_regexp)) {
				mEditName.requestFocus();
				mEditName.startAnimation(shake);
				Toast.makeText(this, "中文姓名应为2-10个中文字符\n英文姓名应为2-50个英文字符", Toast.LENGTH_LONG).show();
				break;
			}
			
			String cardType = mTvCardType.getText().toString();
			if(TextUtils.isEmpty(cardType)) {
				mLayoutCardType.requestFocus();
				mLayoutCardType.startAnimation(shake);
				Toast.makeText(this, "请选择证件类型", Toast.LENGTH_LONG).show();
				break;
			}
			
			String cardNo = mEditCardNo.getText().toString();
			if("".equals(cardNo)){
				mEditCardNo.requestFocus();
				mEditCardNo.startAnimation(shake);
				Toast.makeText(this, "请填写证件号码", Toast.LENGTH_LONG).show();
				break;
			}
			
			// Matches any number holding at least one CJK character; only such numbers are capped
			// at 15 characters, while all-Latin numbers pass this step at any length.
			String cardNo_regexp = "(^.*[一-龥]+.*$)";
			if (cardNo.matches(cardNo_regexp)) {
				if (cardNo.length() > 15) {
					mEditCardNo.requestFocus();
					Toast.makeText(this, "证件号码应在15个中文字符或30个英文字符内", Toast.LENGTH_LONG).show();
					break;
				}
			}
			
			// The ID-card checksum check runs only when the displayed type text equals that exact
			// card name.
			if (cardType.equals("身份证")) {
				if (!CheckCetiType.isIdCard(cardNo)) {
					mEditCardNo.requestFocus();
					mEditCardNo.startAnimation(shake);
					Toast.makeText(this, "请填写正确的身份证号", Toast.LENGTH_LONG).show();
					break;
				}
			}
			// Editing reuses the passed Contact so fields not set here are kept; adding creates a
			// fresh one.
			if(mContact==null)
				mContact=new Contact();
			
			mContact.name=name;
			mContact.cardType = TrainUtil.getCardType(cardType);
			mContact.cardNo=cardNo;
			
			// The launching intent is reused for the result, so its extras go back to the caller
			// together with selected_data and syn_checkbox.
			Intent intent = getIntent();
			intent.putExtra("selected_data", mContact);
			if (synCheck.isChecked()) {
				intent.putExtra("syn_checkbox", true);
			}else {
				intent.putExtra("syn_checkbox", false);
			}
			
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.BtnCancel:
			finish();
			break;
		case R.id.TvCardType:
			new AlertDialog.Builder(this).setTitle("选择证件类型").setSingleChoiceItems(
					cardTypeArray, iCardTypeIndex, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Choosing the same type does nothing; a new type clears the number,
							// because a number typed for one type may not suit another.
							if(iCardTypeIndex != whichButton) {
								iCardTypeIndex = whichButton;
								mTvCardType.setText(cardTypeArray[iCardTypeIndex]);
								mEditCardNo.setText("");
								mEditCardNo.requestFocus();
								// The filter follows the type: attached for index 0, removed for
								// every other index.
								if(iCardTypeIndex == 0){
									mEditCardNo.addTextChangedListener(cardIdTextWatcher);
								}else{
									mEditCardNo.removeTextChangedListener(cardIdTextWatcher);
								}
							}
							dialog.dismiss();
						}
					}).show();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 通过软键盘输入转化为大写字母
	 */
	private TextWatcher cardIdTextWatcher = new TextWatcher() {

	    private String filterChar = "0123456789Xx";
	    // Snapshot of the field taken before each edit, restored when the edit brings in a
	    // disallowed character.
	    private String card = "";

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	        card = mEditCardNo.getText().toString();
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	        // Scans the whole new text, not just the inserted part; any character outside 0-9, X
	        // and x rolls the field back, for example pasting "12a" restores the previous text.
	        for (int i = 0; i < s.length(); i++) {
	            if (!filterChar.contains(s.charAt(i) + "")) {
	                mEditCardNo.setText(card);
	                mEditCardNo.setSelection(mEditCardNo.getText().length());
					Toast.makeText(PassengerEditActivity.this, "有效的身份证号包括:0~9、X、x",
							Toast.LENGTH_SHORT).show();
					return;
	            }
	        }
	        String temp = s.toString();
	        // setText re-enters this watcher; the second pass finds no lowercase x and stops, so
	        // "11010x" becomes "11010X" with the cursor at the end.
	        if (temp.contains("x")) {
	            mEditCardNo.setText(temp.toUpperCase());
	            mEditCardNo.setSelection(mEditCardNo.getText().length());
	        }
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		}
	};
}
