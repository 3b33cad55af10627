/*
 * Limits an EditText to a maximum number of characters. After each change it checks the text
 * length, and when it exceeds the limit it shows a toast at the given gravity and deletes the
 * extra characters just before the cursor.
 */
package com.welnelio.highrail.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

public class TextWatcherHelper implements TextWatcher {

	private CharSequence temp;
	private int selectionStart;
	private int selectionEnd;
	private int max = 0;
	private EditText mEditText;
	private Activity mActivity;
	private int mGravity;

	public TextWatcherHelper(Activity activity, EditText editText, int maxnum, int gravity) {
		mActivity = activity;
		max = maxnum;
		mEditText = editText;
		mGravity = gravity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Only the reference is kept; afterTextChanged compares its length with max.
		temp = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Puts the cursor at the end after every edit, so the overflow removal below works back
		// from the end of the text.
		mEditText.setSelection(mEditText.getText().length());
	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = mEditText.getSelectionStart();
		selectionEnd = mEditText.getSelectionEnd();
		if (temp.length() > max) {
			Toast toast = Toast.makeText(mActivity, "不可超过"+max+"字", Toast.LENGTH_SHORT);
			toast.setGravity(mGravity, 0, 0);
			toast.show();
			// Removes the overflow ending at the cursor: with max 10, 12 characters and the cursor
			// at 12, characters 10 to 12 are deleted.
			s.delete(selectionStart - (temp.length() - max), selectionEnd);
			int tempSelection = selectionStart;
			mEditText.setText(s);
			mEditText.setSelection(tempSelection);
		}
	}
	
	

}
