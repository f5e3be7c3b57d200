/*
 * Refreshes the send buttons after each edit and keeps the input at 6000 characters or fewer.
 */
package com.talletia.moa.activity;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

class InputWatcher implements TextWatcher {
	final ChattingActivity activity;

	InputWatcher(ChattingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.updateSendButtons();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	// 字数限制
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Editable editable = activity.inputEdit.getText();
		int len = editable.length();
		if (len > 6000) {
			int selEndIndex = Selection.getSelectionEnd(editable);
			String str = editable.toString();
			// 截取新字符串
			String newStr = str.substring(0, 6000);
			// Setting the cut text fires this watcher again, but the text is then 6000 long, so no
			// further cut happens.
			activity.inputEdit.setText(newStr);
			editable = activity.inputEdit.getText();
			// 新字符串的长度
			int newLen = editable.length();
			// The cursor is clamped to the new end: pasting up to 6050 characters with the cursor
			// at 6050 leaves it at 6000.
			if (selEndIndex > newLen) {
				selEndIndex = editable.length();
			}
			// 设置新光标所在的位置
			Selection.setSelection(editable, selEndIndex);
		}
	}
}
