/*
 * Shows a signature in the signature_txt view. Only code 100 is handled: msg.obj becomes the text,
 * or a fixed placeholder saying there is no signature yet when obj is null.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.talletia.moa.R;

class SignatureHandler extends Handler {

    SignatureHandler(PersonalDetailActivity activity) {
        this.activity = activity;
    }

    private final PersonalDetailActivity activity;

    @Override
    public void handleMessage(Message msg) {
        TextView txt = (TextView) activity.findViewById(R.id.signature_txt);
        if (msg.what == 100) {
            if (msg.obj == null) {
                txt.setText("暂无个性签名");
            } else {
                // obj must be a String here; any other type throws ClassCastException.
                txt.setText((String) msg.obj);
            }
        }
    }
}
