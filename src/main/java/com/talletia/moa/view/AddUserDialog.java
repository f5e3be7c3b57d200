package com.talletia.moa.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talletia.moa.R;

/**
 * The menu under the chat list's title bar: start a chat (a_u_pop_chat_button) or scan a QR code
 * (a_u_pop_sao_button). Both buttons go to the listener given with setClickListener.
 */
public class AddUserDialog extends Dialog {

	private final Button chatButton;
	private final Button scanButton;

	public AddUserDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		chatButton = new Button(context);
		chatButton.setId(R.id.a_u_pop_chat_button);
		chatButton.setText(R.string.str_pop_start_chat);
		scanButton = new Button(context);
		scanButton.setId(R.id.a_u_pop_sao_button);
		scanButton.setText(R.string.str_pop_scan_qrcode);
		root.addView(chatButton);
		root.addView(scanButton);
		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	public void setClickListener(View.OnClickListener listener) {
		chatButton.setOnClickListener(listener);
		scanButton.setOnClickListener(listener);
	}
}
