/*
 * Edits the bound phone number kept under "bind_telnum" in the "moaShared" preferences. onCreate
 * copies the stored value into the app context as "user_bind_phone" and shows it in the field.
 * Saving rejects blank or non-mobile input with a toast; otherwise it writes both the preference
 * and the context copy before closing.
 */
package com.talletia.moa.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ToolPackages;

/**
 * @description 绑定手机
 */
public class SysTelBindActivity extends BaseActivity {

	private EditText et_input_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_sys_bindtel_setting);
		et_input_tel = (EditText) findViewById(R.id.et_input_tel);

		SharedPreferences sh_tel = getSharedPreferences(
				"moaShared", Context.MODE_PRIVATE);
		// Refreshing the context copy on each open keeps it equal to the stored number, or "" if
		// none was saved.
		MOAApp.getMOAContext().put("user_bind_phone",
				sh_tel.getString("bind_telnum", ""));
		et_input_tel.setText(MOAApp.getMOAContext().get(
				"user_bind_phone"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_save:
			String tel = et_input_tel.getText().toString();
			if (BaseUtil.isBlankStr(tel)) {
				Toast.makeText(this, R.string.str_meet_input_null_hint,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!ToolPackages.isMobileNO(tel)) {
				Toast.makeText(this, R.string.str_sys_setting_bindtel_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// commit writes synchronously, so the number is stored before finish runs.
			getSharedPreferences("moaShared",
					Context.MODE_PRIVATE)
					.edit()
					.putString("bind_telnum", tel)
					.commit();
			MOAApp.getMOAContext().put("user_bind_phone",
					tel);
			Toast.makeText(this, R.string.str_sys_setting_bindtel_success,
					Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		}
	}
}
