/*
 * Renders a public-account approval message in the chat list and handles its buttons. bind parses
 * the message text into a PublicB2C, then shows either the agree and disagree buttons or, once the
 * item is marked, the recorded result. Agree and disagree show a progress dialog and start an
 * ApprovalThread for this holder. Tapping the travel area launches an external app with the user's
 * credentials, and offers a notice dialog with the app's URL when the launch fails.
 */
package com.talletia.moa.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.dao.AppInfoDao;
import com.talletia.moa.model.PublicB2C;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.util.ToolPackages;

/**
 * 公共账号图文消息
 */

public class B2CItemView extends ChatItemHolder implements View.OnClickListener{

	private TextView travelText;
	private TextView titleText;
	private TextView dateText;
	private TextView resultText;
	private View agreeButton;
	private View disagreeButton;
	
	/**
	 * Set by each bind call and replaced when the holder shows another message.
	 */
	Message msg;
	PublicB2C b2c;
	ProgressDialog progressDialog;
	public B2CItemView(Context context) {
		super(context, R.layout.lv_chatting_b2c_item);
		titleText = (TextView) itemView.findViewById(R.id.tv_title);
		dateText = (TextView) itemView.findViewById(R.id.tv_date);
		travelText = (TextView) itemView.findViewById(R.id.msg_record_travel_text);
		travelText.setOnClickListener(this);
		resultText = (TextView) itemView.findViewById(R.id.msg_record_result_text);
		agreeButton = itemView.findViewById(R.id.msg_record_item_btn_agree);
		disagreeButton = itemView.findViewById(R.id.msg_record_item_btn_disagree);
		progressDialog = new ProgressDialog(context);
		agreeButton.setOnClickListener(this);
		disagreeButton.setOnClickListener(this);
		// The travel info container and the travel text both lead to the same launch branch in
		// onClick.
		itemView.findViewById(R.id.msg_record_travel_info).setOnClickListener(this);
		progressDialog.setMessage(context.getResources().getString(R.string.dialog_title_remove));
		contentView = itemView;
	}

	@Override
	public void bind(com.talletia.bms.model.Message msg, int fontSize) {
		this.msg = msg;
		this.b2c = new PublicB2C(msg.getMessage_text());
		// Both branches set all three visibilities, so a reused holder shows only the current
		// message's state: marked items show the result line and unmarked ones show the two
		// buttons.
		if(b2c.isMark()){
			agreeButton.setVisibility(View.GONE);
			disagreeButton.setVisibility(View.GONE);
			resultText.setVisibility(View.VISIBLE);
			// isArgee picks both the icon and the string, icon_y with str_had_agree or icon_n with
			// str_had_no_agree, and the string is filled with getaDate formatted by
			// BaseUtil.formatDateShort.
			resultText.setCompoundDrawablesWithIntrinsicBounds(b2c.isArgee()?R.drawable.icon_y:R.drawable.icon_n, 0, 0, 0);
			resultText.setText(context.getString(b2c.isArgee()?R.string.str_had_agree:R.string.str_had_no_agree, 
					BaseUtil.formatDateShort(b2c.getaDate())));
		}else{
			agreeButton.setVisibility(View.VISIBLE);
			disagreeButton.setVisibility(View.VISIBLE);
			resultText.setVisibility(View.GONE);
		}
		titleText.setText(b2c.getSubject());
		// Keeps the text before the first space, so a creation time holding a date and a time
		// shows only the date; a value without a space is shown whole.
		dateText.setText(b2c.getCreateTime().split(" ")[0]);
		travelText.setText(b2c.getContent().contains(":")&&b2c.getContent().contains("")?
				b2c.getContent().substring(b2c.getContent().indexOf(":")+1, b2c.getContent().indexOf("")):b2c.getContent());
		// The font size comes from the caller on every bind, so changing it only needs a rebind.
		travelText.setTextSize(fontSize);
	}
	
	
	private void sendApproval(boolean isPass){
		// The dialog is shown before the thread starts, so it is already visible when the thread
		// begins its work.
		progressDialog.show();
		new ApprovalThread(this, isPass).start();
	}
	
	public void showNoticeDialog(int msgId, String urlStr) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.notify_title)
				.setMessage(msgId)
				.setPositiveButton(R.string.ok, new OpenUrlClickListener(this, urlStr))
				.setNeutralButton(R.string.cancel, new CancelClickListener(this)).show();
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.msg_record_item_btn_agree:
				sendApproval(true);
				break;
			case R.id.msg_record_item_btn_disagree:
				sendApproval(false);
				break;
			case R.id.msg_record_travel_info:
			case R.id.msg_record_travel_text:
				// Sends the ixin_kill_msg broadcast, then blocks the click-handling UI thread for
				// 200 ms before it builds the launch bundle.
				MOAApp.getMOAContext().sendBroadcast(new Intent("com.talletia.ixin_kill_msg"));
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Bundle bundle = new Bundle();
			    // The bundle carries the current user id as username and the stored encrypted
			    // loginPwd value as password.
			    bundle.putString("username", UserInfo.getInstance().getUserId());
			    bundle.putSerializable("password", Preferences.getEncryptedString("loginPwd"));

			    // When startApplication returns false, the app record for the current user is
			    // looked up, and its URL goes to the notice dialog, or null if there is no record.
			    if(!ToolPackages.startApplication("", bundle)){
					AppInfo appInfo= AppInfoDao.getAppInfo("", UserInfo.getInstance().getUserId());
					showNoticeDialog(R.string.notify_message, appInfo==null?null:appInfo.getAppUrl());
				}
				break;
		}
	}

}
