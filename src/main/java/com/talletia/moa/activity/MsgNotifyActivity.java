/*
 * Shows and toggles three notification flags kept on the app object: all notifications, sound and
 * vibration. Each button's right-hand checkbox icon mirrors its flag. The sound and vibration rows
 * are shown only while the master flag is on, and applyAllSwitch re-applies this on start and
 * after each master toggle.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

public class MsgNotifyActivity extends BaseActivity {

	private Button switchAllButton;
	private Button audioButton;
	private Button shakeButton;
	private MOAApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_msg_notify_setting);
		initViews();
	}

	private void initViews() {
		app = MOAApp.getMOAContext();
		// 消息通知
		switchAllButton = (Button) findViewById(R.id.btn_msg_on);
		// 通知声音
		audioButton = (Button) findViewById(R.id.btn_msg_audio);
		// 振动提示
		shakeButton = (Button) findViewById(R.id.btn_msg_shack);

		audioButton.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				app.isOpenAudio() ? R.drawable.icon_checkbox_enable
						: R.drawable.icon_checkbox_disable, 0);

		shakeButton.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				app.isOpenShack() ? R.drawable.icon_checkbox_enable
						: R.drawable.icon_checkbox_disable, 0);

		switchAllButton.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				app.isOpenAll() ? R.drawable.icon_checkbox_enable
						: R.drawable.icon_checkbox_disable, 0);
		// Runs after the icons are set, so the rows' visibility and the master button's background
		// match the stored flag from the start.
		applyAllSwitch();
	}

	private void applyAllSwitch() {
		if (app.isOpenAll()) {
			// Both backgrounds are swapped on the master button, since the look of its row depends
			// on whether rows follow it.
			switchAllButton.setBackgroundResource(R.drawable.bg_sys_option_t_selector);

			audioButton.setVisibility(View.VISIBLE);
			shakeButton.setVisibility(View.VISIBLE);
		} else {
			switchAllButton.setBackgroundResource(R.drawable.bg_sys_option_selector);
			audioButton.setVisibility(View.GONE);
			shakeButton.setVisibility(View.GONE);
		}
		int p = BaseUtil.dipToPx(this, 10.0F);
		// Padding is reset after setBackgroundResource because a new background drawable can
		// replace the view's padding.
		switchAllButton.setPadding(p, p, p, p);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_msg_on:
			// Each case writes the flipped flag to the app first, then redraws the icon from that
			// same value.
			boolean newAll = !app.isOpenAll();
			app.setOpenAll(newAll);
			applyAllSwitch();
			updateDrawableState((Button) v, newAll);
			break;
		case R.id.btn_msg_audio:
			boolean newAudio = !app.isOpenAudio();
			app.setOpenAudio(newAudio);
			updateDrawableState((Button) v, newAudio);
			break;
		case R.id.btn_msg_shack:
			boolean newShack = !app.isOpenShack();
			app.setOpenShack(newShack);
			updateDrawableState((Button) v, newShack);
			break;
		default:
			// Any other clicked view is cast to Button and shown unchecked.
			updateDrawableState((Button) v, false);
			break;
		}
	}

	private void updateDrawableState(Button btn, boolean val) {
		btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				val ? R.drawable.icon_checkbox_enable
						: R.drawable.icon_checkbox_disable, 0);
	}

}
