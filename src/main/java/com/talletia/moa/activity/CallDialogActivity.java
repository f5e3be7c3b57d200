/*
 * Asks whether to invite a contact by SMS. The prompt names the person from the callName extra, OK
 * opens a messaging app addressed to the calltel extra with a prefilled body, and any other button
 * only closes the dialog.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;

public class CallDialogActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_call_dialog);
        initViews();
    }

    private void initViews() {
        String name = getIntent().getStringExtra("callName");
        ((TextView) findViewById(R.id.tv_dlg_txt))
                .setText(getString(R.string.str_call_system_hint_txt, name));
        // Both buttons share onClick; only btn_dlg_ok does more than finish.
        findViewById(R.id.btn_dlg_ok).setOnClickListener(this);
        findViewById(R.id.btn_dlg_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dlg_ok:
                String calltel = getIntent().getStringExtra("calltel");
                // ACTION_SENDTO with an smsto: URI opens an SMS composer for that number. The body
                // text includes the signed-in user's name from UserInfo.
                Intent smsIntent = new Intent(
                        Intent.ACTION_SENDTO,
                        Uri.parse("smsto:" + calltel));
                smsIntent.putExtra(
                        "sms_body",
                        getString(R.string.str_call_system_hint_context,
                                UserInfo.getInstance().getUserName()));
                startActivity(smsIntent);
                // falls through to close the dialog
            default:
                finish();
                break;
        }
    }

}
