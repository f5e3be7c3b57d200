/*
 * Shows a phone contact's name, number and optional head bitmap from intent extras, and offers a
 * normal call, an SMS, a network call through CallSelActivity and an invite request. onCreate
 * builds the views, then loadDetails fills them, starts a background profile load under
 * loadingDialog, and registers smsReceiver for "SENT_SMS_ACTION". The invite path shows
 * requestDialog and starts InviteSmsThread, and the send result comes back as that broadcast.
 * smsReceiver is unregistered in onDestroy.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.CallUtils;

public class PhoneDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView nameView, phoneView, requestButton;
	private ImageView headerView;
	String phone, jid, inviteMessage,otherPhone;
	private String contactName;
	private String myName;
	ProgressDialog loadingDialog,requestDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_detail_phone);
		initViews();
		// initViews must run first, because loadDetails writes into the views it looks up.
		loadDetails();
	}

	private void initViews() {
		requestDialog = new ProgressDialog(this);
		requestDialog.setMessage(getString(R.string.dialog_title_remove));
		requestDialog.setCancelable(true);
		
		nameView = (TextView) findViewById(R.id.tv_detail_name);
		phoneView = (TextView) findViewById(R.id.tv_detail_phone);
		headerView = (ImageView) findViewById(R.id.iv_detail_header);
		requestButton = (TextView)findViewById(R.id.btn_send_request);
		requestButton.setOnClickListener(this);
	}

	private void loadDetails() {
		myName = UserInfo.getInstance().getName();
		Intent i = getIntent();
		phone = i.getStringExtra("flag_phone");
		contactName = i.getStringExtra("flag_name");
		jid = i.getStringExtra("jid");
			phoneView.setText(getString(R.string.str_detail_moblie) + phone);
			nameView.setText(contactName);
		// The request button is hidden when the contact's name equals the user's own name; a null
		// name leaves it visible.
		if(contactName != null && contactName.equals(myName))
			requestButton.setVisibility(View.GONE);
		
		// The "head" extra is optional; without it the layout's default image stays.
		Bitmap headMap = i.getParcelableExtra("head");
		if (headMap != null) {
			headerView.setImageBitmap(headMap);
		}
		
		startProfileLoad();
		
		IntentFilter dynamic_filter = new IntentFilter("SENT_SMS_ACTION");
		registerReceiver(smsReceiver, dynamic_filter);
	}
	
	private void startProfileLoad() {
		// loadingDialog is created here, and the btn_send_request click reuses this same instance.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.dialog_title_remove));
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		new Thread(new LoadPrivatePersonsTask(this)).start();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_call_normal:
			// An empty or missing number shows a toast and returns without starting a call.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(mContext, R.string.str_no_number_no_call, Toast.LENGTH_SHORT).show();
				return;
			}
			CallUtils.callNumber(mContext, phone);
			break;
		case R.id.btn_sms_normal:
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(mContext, R.string.str_no_number_no_msg, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent_msg = new Intent();
			intent_msg.setAction(Intent.ACTION_SENDTO);
			// An ACTION_SENDTO intent with an "smsto:" URI opens a messaging app addressed to the
			// number.
			intent_msg.setData(Uri.parse("smsto:" + phone));
			startActivity(intent_msg);
			break;
		case R.id.btn_call_net:
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(mContext, R.string.str_no_number_no_call, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, CallSelActivity.class);
			intent.putExtra("flagCallName", contactName);
			intent.putExtra("flagCallTel", phone);
			startActivity(intent);
			break;
		case R.id.btn_send_request:
			// sendRequest only starts a thread and returns, so the views switch and the dismiss
			// below run right away, before the send result arrives.
			loadingDialog.show();
            try {
				sendRequest(myName);
				findViewById(R.id.phone_detail).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_send_request).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * name is not used. The result of the send comes back through smsReceiver.
	 */
	private void sendRequest(String name) {
		requestDialog.show();
		new InviteSmsThread(this).start();
	}
	
	private BroadcastReceiver smsReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// The result code is set by whoever sent the "SENT_SMS_ACTION" broadcast. RESULT_OK
			// shows the success toast and a generic failure shows the failure toast; any other
			// code shows nothing.
			switch(getResultCode()){
			case Activity.RESULT_OK:
				Toast.makeText(context, R.string.send_request_sucess, Toast.LENGTH_SHORT).show();
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				Toast.makeText(context, R.string.send_request_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	Handler handler = new PhoneDetailHandler(this);
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}
}
