/*
 * Handles the about screen's buttons: back closes it, and the two entries open the feedback screen
 * and the about-content screen.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;

/**
 * 关于界面
 */
public class SysSettingAboutIxinActivity extends BaseActivity {


	private MOAApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_about_i);
		app = (MOAApp)getApplication();

	}

	/**
	 * The feedback screen is opened with "is_call" set to false.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.str_sys_setting_feedback:
			
			
	        Intent intent = new Intent(this,SysFeedbackActivity.class);
	        intent.putExtra("is_call", false);
	        startActivity(intent);
			break;
		case R.id.str_sys_setting_about:
			startActivity(new Intent(this, SysAboutContentActivity.class));
			break;
	    }

	}

}
