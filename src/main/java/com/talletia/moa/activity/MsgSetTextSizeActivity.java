/*
 * Lets the user pick one of three message text sizes with toggle buttons that act like a radio
 * group. The stored index 0, 1 or 2 maps to small, middle and big. selectedFontButton tracks the
 * checked button, so a new click unchecks the old one and saves the new index under
 * "setting_text_size".
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;

public class MsgSetTextSizeActivity extends BaseActivity {

	ToggleButton smallFontButton;
	ToggleButton middleFontButton;
	ToggleButton bigFontButton;

	private MOAApp app;

	private CompoundButton selectedFontButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_msg_text_size_setting);
		initViews();
	}

	private void initViews() {
		app = MOAApp.getMOAContext();
		smallFontButton = (ToggleButton) findViewById(R.id.tbtn_font_small);
		middleFontButton = (ToggleButton) findViewById(R.id.tbtn_font_middle);
		bigFontButton = (ToggleButton) findViewById(R.id.tbtn_font_big);

		// An index outside 0 to 2 checks no button and leaves selectedFontButton null.
		switch (app.getTxtFont()) {
		case 0:
			selectedFontButton = smallFontButton;
			smallFontButton.setChecked(true);
			break;
		case 1:
			selectedFontButton = middleFontButton;
			middleFontButton.setChecked(true);
			break;
		case 2:
			selectedFontButton = bigFontButton;
			bigFontButton.setChecked(true);
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		// Every view routed to this handler just closes the screen.
		finish();
	}

	public void onclick(View v) {
		// The clicked ToggleButton has already flipped itself. Clicking a new size leaves it
		// checked, so the index is saved. Clicking the current size turns it off, so the else
		// branch checks it again and nothing is saved.
		selectedFontButton.setChecked(false);
		selectedFontButton = (CompoundButton) v;
		switch (v.getId()) {
		case R.id.tbtn_font_small:
			if (smallFontButton.isChecked()) {
				app.setSysSetting("setting_text_size", 0);
			} else {
				smallFontButton.setChecked(true);
			}
			break;
		case R.id.tbtn_font_middle:
			if (middleFontButton.isChecked()) {
				app.setSysSetting("setting_text_size", 1);
			} else {
				middleFontButton.setChecked(true);
			}
			break;
		case R.id.tbtn_font_big:
			if (bigFontButton.isChecked()) {
				app.setSysSetting("setting_text_size", 2);
			} else {
				bigFontButton.setChecked(true);
			}
			break;
		}
	}
}
