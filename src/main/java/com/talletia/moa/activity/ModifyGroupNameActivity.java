/*
 * Edits a group's name with a weighted length limit, where a CJK ideograph counts 2 and any other
 * char counts 1. The limit comes from a string resource. The activity itself is the input filter,
 * trimming input that would pass the limit and showing a toast. On submit the trimmed name must be
 * non-blank and pass BaseUtil.isSafeText. An unchanged name just closes the screen; otherwise a
 * non-cancelable progress dialog is shown and a background thread runs the save with this activity
 * and the dialog.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

public class ModifyGroupNameActivity extends BaseActivity implements
		InputFilter, View.OnClickListener {
	EditText nameInput;
	private String groupName;

	private int maxLength;
	private TextView newNameHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_modify_group_name_setting);
		bindViews();
		// The name is loaded before the filter exists, so the preset text is not trimmed even if
		// it is over the limit.
		loadGroupName();
		setupInputFilter();
	}

	private void bindViews() {
		nameInput = (EditText) findViewById(R.id.et_group_name);
		newNameHint = (TextView) findViewById(R.id.tv_modify_newname);
	}

	private void setupInputFilter() {
		// The resource must hold a plain integer, or parseInt throws and onCreate fails.
		maxLength = Integer.parseInt(getString(R.string.str_group_name_maxlength));
		nameInput.setFilters(new InputFilter[] { this });
	}

	private void loadGroupName() {
		groupName = getIntent().getStringExtra("room_name");
		// A missing or blank extra becomes "", and the "new name" hint stays visible only in that
		// case.
		if (BaseUtil.isBlankStr(groupName)) {
			groupName = "";
		} else {
			newNameHint.setVisibility(View.GONE);
		}
		nameInput.setText(groupName);
		nameInput.setSelection(nameInput.getText().length());
	}

	/**
	 * 统计长度：一个中文字符=二个英文字符
	 */
	private int countWeightedLength(String string) {
		int count = 0;
		int l = string.length();
		for (int i = 0; i < l; i++) {

			count += 1;

			String str = Character.toString(string.charAt(i));
			// Only chars in U+4E00–U+9FA5 count double; CJK punctuation and other symbols count 1.
			if (str.matches("[\\u4E00-\\u9FA5]+")) {
				count += 1;
			}

		}
		return count;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			BaseUtil.hideSoftInput(this, nameInput);
			finish();
			break;
		case R.id.btn_sumbit:
			BaseUtil.hideSoftInput(this, nameInput);
			String val = nameInput.getText().toString().trim();
			if (BaseUtil.isBlankStr(val)) {
				// A blank name also clears whitespace left in the field before the toast.
				nameInput.setText(null);
				Toast.makeText(this, R.string.toast_group_name_empty,
						Toast.LENGTH_LONG).show();
			} else if (!BaseUtil.isSafeText(val)) {
				Toast.makeText(this, R.string.toast_not_contains,
						Toast.LENGTH_LONG).show();
			} else {
				// The trimmed input is compared with the name loaded at start, so padding with
				// spaces alone counts as unchanged.
				if (val.equals(groupName)) {
					finish();
					return;
				}
				submitGroupName();
			}
			break;
		}
	}

	private void submitGroupName() {
		ProgressDialog pDialog = ProgressDialog.show(this, null,
				getString(R.string.dialog_title_modify_name), true, false);
		GroupNameSaveRunnable saveRunnable = new GroupNameSaveRunnable(this,
				pDialog);
		new Thread(saveRunnable).start();

	}

	/**
	 * InputFilter 限制输入长度（一个中文字符算两个）
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		Log.d("ModifyGroupNameActivity", "source(" + start + "," + end + ")=" + source + ",dest("
				+ dstart + "," + dend + ")=" + dest);

		// The limit is checked against the current text minus the range being replaced, plus
		// the incoming chars. With maxLength 10, "abcdefgh" leaves room for just one CJK
		// char (8+2).
		int count = countWeightedLength(dest.toString())
				- countWeightedLength(dest.subSequence(dstart, dend).toString());

		int num = start;
		int sourseLength = source.length();

		for (int i = 0; i < sourseLength; i++) {

			count += 1;
			num += 1;

			String str = Character.toString(source.charAt(i));
			if (str.matches("[\\u4E00-\\u9FA5]+")) {
				// 如果是中文
				count += 1;
			}
			if (count > maxLength) {
				// Keeps source from start up to the char before the one that crossed maxLength.
				// Since num-1-start is always below sourseLength here, the toast shows on every
				// cut. The toast is given maxLength and maxLength/2, for example 10 and 5.
				source = source.subSequence(start, num - 1);
				if (num - 1 - start != sourseLength) {
					app.showToast(getString(R.string.toast_room_name_tip,
							maxLength, maxLength / 2));
				}
				return source;
			}
		}
		return source;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
