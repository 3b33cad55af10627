/*
 * Keeps an ID-number EditText limited to digits and X. The text is saved before each edit; an edit
 * that brings in any other character is rolled back to that saved text with a toast, and a
 * lowercase x is replaced by uppercase.
 */
package com.welnelio.shareModule.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 格式化身份证输入框
 * 
 */
public class IDTextWatcher implements TextWatcher {

	private EditText mEditText;
	private Activity mActivity;
	private String filterChar = "0123456789Xx";

	public IDTextWatcher(Activity mActivity, EditText mEditText) {
		this.mActivity = mActivity;
		this.mEditText = mEditText;
	}

	private String card = "";

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Snapshot taken before every edit, so onTextChanged can restore the last accepted text.
		card = mEditText.getText().toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		/*
		 * 检测输入是否合法
		 */
		for (int i = 0; i < s.length(); i++) {
			if (!filterChar.contains("" + s.charAt(i))) {
				mEditText.setText(card);
				// Puts the cursor at the end of the restored text.
				mEditText.setSelection(mEditText.getText().length());
				Toast.makeText(mActivity, "有效的身份证号包括:0~9、X、x",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		/*
		 * 将小写x自动转成大写X
		 */
		String temp = s.toString();

		if (temp.contains("x")) {
			// setText fires this watcher again. The uppercased text holds no x, so the second pass
			// changes nothing and the recursion stops.
			mEditText.setText(temp.toUpperCase());
			mEditText.setSelection(mEditText.getText().length());
		}
	}
}
