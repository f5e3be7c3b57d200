/*
 * Shows three detail text views, looked up by their department, address and mail ids. initViews
 * shows a progress dialog and starts CompanyMoreDetailLoadThread. The thread and
 * CompanyMoreDetailHandler both receive this activity and can reach its package-visible fields.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talletia.moa.R;

public class CompanyMoreDetailActivity extends BaseActivity {
	ProgressDialog progressDialog;
	TextView departView;
	TextView addView;
	TextView mailView;
	Handler handler = new CompanyMoreDetailHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_company_more_detail);
		initViews();
	}

	private void initViews() {

		departView = (TextView) findViewById(R.id.tv_detail_depart);
		addView = (TextView) findViewById(R.id.tv_detail_add);
		mailView = (TextView) findViewById(R.id.tv_detail_mail);
		progressDialog = new ProgressDialog(CompanyMoreDetailActivity.this);
		progressDialog.setMessage(getString(R.string.dialog_title_remove));
		progressDialog.setCancelable(true);
		// The dialog is shown before the thread starts and, being cancelable, can be dismissed
		// with back.
		progressDialog.show();
		new CompanyMoreDetailLoadThread(this).start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
