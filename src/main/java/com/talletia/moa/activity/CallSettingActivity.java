/*
 * Lets the user pick one of three call methods using toggle buttons that act as a single choice.
 * The choice is stored per user under "setting_call_method" plus the user id. The toggle matching
 * the current setting is checked and made unclickable, so it cannot be switched off. onclick
 * unchecks and frees the previous toggle, saves the new value and locks the tapped one.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;

public class CallSettingActivity extends BaseActivity {

    private MOAApp moaApp;
    ToggleButton localToggle, netToggle, wifiToggle;
    /**
     * Holds the toggle currently in effect; onclick releases it before replacing it.
     */
    private CompoundButton selectedToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_call_setting);
        initToggles();
    }

    private void initToggles() {
        moaApp = MOAApp.getMOAContext();
        localToggle = (ToggleButton) findViewById(R.id.setting_call_uselocal);
        netToggle = (ToggleButton) findViewById(R.id.setting_call_usenet);
        wifiToggle = (ToggleButton) findViewById(R.id.setting_call_usewifi);
        // 0 = local call, 1 = wifi, 2 = net
        switch (moaApp.getCallSetting()) {
            case 0:
                localToggle.setChecked(true);
                localToggle.setClickable(false);
                selectedToggle = localToggle;
                break;
            case 1:
                wifiToggle.setChecked(true);
                wifiToggle.setClickable(false);
                selectedToggle = wifiToggle;
                break;
            case 2:
                netToggle.setChecked(true);
                netToggle.setClickable(false);
                selectedToggle = netToggle;
                break;
        }
    }

    public void onClick(View v) {
        finish();
    }

    /**
     * A ToggleButton flips its own checked state before the click is delivered, so the tapped
     * toggle is already checked and only the previous one is unchecked here. The stored values
     * follow initToggles: 0 local, 1 wifi, 2 net.
     */
    public void onclick(View v) {
        selectedToggle.setChecked(false);
        selectedToggle.setClickable(true);
        String myID = UserInfo.getInstance().getUserId();
        switch (v.getId()) {
            case R.id.setting_call_uselocal:
                moaApp.setSysSetting("setting_call_method" + myID, 0);
                localToggle.setClickable(false);
                selectedToggle = localToggle;
                break;
            case R.id.setting_call_usewifi:
                moaApp.setSysSetting("setting_call_method" + myID, 1);
                wifiToggle.setClickable(false);
                selectedToggle = wifiToggle;
                break;
            case R.id.setting_call_usenet:
                moaApp.setSysSetting("setting_call_method" + myID, 2);
                netToggle.setClickable(false);
                selectedToggle = netToggle;
                break;
        }
    }
}
