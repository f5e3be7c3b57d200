/*
 * Decides how a call requested by another screen is placed. A meeting call (is_meet_call) only
 * returns RESULT_OK. Otherwise the user's call setting either hands the number to the system
 * dialer through CallUtils or keeps the call in the app. An in-app call checks the user's
 * privilege string before CallingActivity is started. Every path ends in finish, so this screen
 * never stays open.
 */
package com.talletia.moa.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.CallUtils;

public class CallSelActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    private SharedPreferences settingsPrefs;
    String callTel, callName;
    public static boolean callHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_call_choice);
        if (getIntent().getBooleanExtra("is_meet_call",
                false)) {
            initCall();
        } else {
            if (checkCallSetting()) {
                initCall();
            }
        }
    }

    // returns true when the call should go on in the app, false when it was handed to the system dialer
    private boolean checkCallSetting() {
        boolean callInApp;
        // Setting 0 always dials through the system. Setting 1 stays in the app only on Wi-Fi and
        // otherwise dials through the system. Any other value stays in the app.
        switch (MOAApp.getMOAContext().getCallSetting()) {
            case 0:
                callInApp = false;
                callViaSystem();
                break;
            case 1:
                if (BaseUtil.isWifiConnected(this)) {
                    callInApp = true;
                } else {
                    callInApp = false;
                    callViaSystem();
                }
                break;
            default:
                callInApp = true;
                break;
        }
        return callInApp;
    }

    View.OnClickListener clickListener = new CallSelClickListener(this);

    private void callViaSystem() {
        callTel = getIntent().getStringExtra("flagCallTel");
        CallUtils.callNumber(mContext, callTel);
        finish();
    }

    private void initCall() {
        callTel = getIntent().getStringExtra("flagCallTel");
        callName = getIntent().getStringExtra("flagCallName");
        settingsPrefs = getSharedPreferences(
                "moaShared", Context.MODE_PRIVATE);
        if (getIntent().getBooleanExtra("is_meet_call",
                false)) {
            setResult(RESULT_OK);
            finish();
        } else {
            // A blank number ends the screen without calling.
            if (BaseUtil.isBlankStr(callTel)) {
                finish();
            } else {
                checkPrivilegeAndDial();
            }
        }
    }

    public void checkPrivilegeAndDial() {
        boolean canMake = true;
        // privilege "2" allows international calls, "1" domestic long distance
        if (callTel.startsWith("+") && !callTel.startsWith("+86")) {
            if (!UserInfo.getInstance().getPriviledge().contains("2")) {
                Toast.makeText(this, "没有拨打国际长途权限！！", Toast.LENGTH_SHORT)
                        .show();
                canMake = false;
            }
        } else {
            if (!UserInfo.getInstance().getPriviledge().contains("1")) {
                Toast.makeText(this, "没有拨打国内长途权限！！", Toast.LENGTH_SHORT)
                        .show();
                canMake = false;
            }
        }
        // An empty privilege string refuses the call whatever the number.
        if (TextUtils.isEmpty(UserInfo.getInstance().getPriviledge())) {
            canMake = false;
        }

        if (canMake) {
            Intent intent = new Intent(this, CallingActivity.class);
            intent.putExtra("flagCallName", callName);
            intent.putExtra("flagCallTel", callTel);
            startActivity(intent);
        }
        // Finishes whether or not CallingActivity was started.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
