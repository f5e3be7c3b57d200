/*
 * Edits the user's own nickname in a group and caps its length by weight. A CJK ideograph in
 * U+4E00–U+9FA5 counts 2 and any other char counts 1, up to 10. The activity itself acts as the
 * input filter, trimming typed or pasted text at the limit and showing a toast. Submitting an
 * unchanged trimmed name just closes the screen; otherwise a non-cancelable progress dialog is
 * shown and a background thread runs the save with this activity and the dialog.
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

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

/**
 * 修改群内自己的昵称
 *
 */
public class ModifyGroupMyNickNameActivity extends BaseActivity implements
		InputFilter, View.OnClickListener {
	EditText nicknameInput;
	private String nickname;
	/** 最大字符长度 */
	private int maxLength = 10;
	private TextView newNickHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_modify_group_mynickname);
		bindViews();
		// The nickname is loaded before the filter is installed, so the preset text is not trimmed
		// by the limit.
		loadNickname();
		setupInputFilter();
	}

	private void bindViews() {
		nicknameInput = (EditText) findViewById(R.id.et_group_mynickname);
		newNickHint = (TextView) findViewById(R.id.tv_modify_newnickname);
	}

	private void setupInputFilter() {
		nicknameInput.setFilters(new InputFilter[] { this });
	}

	private void loadNickname() {
		nickname = getIntent().getStringExtra("group_nickname");
		// A missing or blank extra becomes "", and the "new nickname" hint stays visible only in
		// that case.
		if (BaseUtil.isBlankStr(nickname)) {
			nickname = "";
		} else {
			newNickHint.setVisibility(View.GONE);
		}
		nicknameInput.setText(nickname);
		// Puts the cursor after the preset text.
		nicknameInput.setSelection(nicknameInput.getText().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			BaseUtil.hideSoftInput(this, nicknameInput);
			finish();
			break;
		case R.id.btn_sumbit:
			BaseUtil.hideSoftInput(this, nicknameInput);
			// The trimmed input is compared with the loaded name, so adding only outer spaces
			// counts as unchanged.
			if (nicknameInput.getText().toString().trim().equals(nickname)) {
				finish();
				return;
			}
			submitNickname();
			break;
		}

	}

	private void submitNickname() {
		ProgressDialog pDialog = ProgressDialog.show(this, null,
				getString(R.string.dialog_title_modify_name), true, false);
		GroupNickNameSaveRunnable saveRunnable = new GroupNickNameSaveRunnable(
				this, pDialog);
		new Thread(saveRunnable).start();
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		Log.d("ModifyGroupMyNickNameActivity", "source(" + start + "," + end + ")=" + source + ",dest("
				+ dstart + "," + dend + ")=" + dest);

		// This weighs the current text minus the range being replaced, so a replacement is
		// measured against the remaining text plus the new text. Each CJK
		// ideograph counts 2, every other char counts 1.
		int count = countWeightedLength(dest.toString())
				- countWeightedLength(dest.subSequence(dstart, dend).toString());

		int num = start;
		int sourseLength = source.length();

		for (int i = 0; i < sourseLength; i++) {

			// count is the weighted length so far and num is the source index just past the
			// current char.
			count += 1;
			num += 1;

			String str = Character.toString(source.charAt(i));
			if (str.matches("[\\u4E00-\\u9FA5]+")) {
				// 如果是中文
				count += 1;
			}
			if (count > maxLength) {
				// For dest "abcdefgh" (8) and input "中文": the first char makes 10, which is
				// allowed, and the second makes 12. num-1 is then start+1, so only "中" is kept.
				// Because num-1-start equals i, which is below sourseLength, the toast shows
				// whenever input is cut.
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

	/**
	 * Counts 2 for each char in U+4E00–U+9FA5 and 1 for every other char, CJK punctuation
	 * included.
	 */
	private int countWeightedLength(String string) {
		int count = 0;
		int l = string.length();
		for (int i = 0; i < l; i++) {

			count += 1;

			String str = Character.toString(string.charAt(i));
			if (str.matches("[\\u4E00-\\u9FA5]+")) {
				count += 1;
			}

		}
		return count;
	}
}
