/*
 * Edits the zone code kept under "ZoneCode" in the "moaShared" preferences. The field starts with
 * the stored value. Saving trims the input and rejects blank input; otherwise it writes the
 * preference and the app context copy, then closes with a toast.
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

/**
 * @description 区号设置
 */
public class SysZoneCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText zoneCodeInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_sys_zone_setting);
		zoneCodeInput = (EditText) findViewById(R.id.et_input_zonecode);
		SharedPreferences prefs = getSharedPreferences(
				"moaShared", Context.MODE_PRIVATE);
		String zoneCode = prefs.getString("ZoneCode", "");
		zoneCodeInput.setText(zoneCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_save:
			// Trimmed, so "  010 " is saved as "010" and spaces alone count as blank.
			String zoneCode = zoneCodeInput.getText().toString().trim();
			if (BaseUtil.isBlankStr(zoneCode)) {
				Toast.makeText(this, R.string.str_meet_input_null_hint,
						Toast.LENGTH_SHORT).show();

				return;
			}

			getSharedPreferences("moaShared",
					Context.MODE_PRIVATE).edit()
					.putString("ZoneCode", zoneCode)
					.commit();
			// The context copy keeps in-memory readers in step without rereading the preferences.
			MOAApp.getMOAContext().put("ZoneCode",
					zoneCode);
			Toast.makeText(this, R.string.str_sys_setting_zone_success,
					Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		}
	}
}
