/*
 * Small window showing the number passed as "flagCallTel", with buttons to call it through
 * CallSelActivity or add it to the system contacts. Any click closes the window after its action.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talletia.moa.R;

/**
 * @description 显示拨打电话号码界面
 */

public class TelOperationActivity extends BaseActivity {

	private String callTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tel_operation);

		setupLayout();
	};

	private void setupLayout() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window offset is the full display width across and half the display height down,
		// e.g. 1080 and 960 on a 1080x1920 display.
		params.x = getWindowManager().getDefaultDisplay().getWidth();
		params.y = getWindowManager().getDefaultDisplay().getHeight() / 2;

		callTel = getIntent().getStringExtra("flagCallTel");

		View rl_context = findViewById(R.id.rl_context);
		// Stretches the content to the display width.
		rl_context.getLayoutParams().width = getWindowManager()
				.getDefaultDisplay().getWidth();

		TextView tv_txt = (TextView) findViewById(R.id.tv_txt);
		tv_txt.setText(getString(R.string.str_chat_txt_hint, callTel));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call_net:
			Intent intent = new Intent(TelOperationActivity.this,
					CallSelActivity.class);
			intent.putExtra("flagCallTel", callTel);
			startActivity(intent);
			break;
		case R.id.btn_add_contant:
			// INSERT_OR_EDIT lets the user pick an existing contact or create one, with the phone
			// number prefilled.
			Intent intent4Sys= new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent4Sys.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			intent4Sys.putExtra(ContactsContract.Intents.Insert.PHONE, callTel);
			startActivity(intent4Sys);
			break;
		default:
			break;
		}
		finish();
	}

}
