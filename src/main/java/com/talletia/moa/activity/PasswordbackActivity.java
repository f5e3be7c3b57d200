/*
 * Runs the bundled reset-password page in the WebView from BaseCordoaActivity and gives the page a
 * bridge. The bridge can return the IM server URL, close the screen, encrypt or decrypt AES text,
 * and start watching for SMS. When the page calls onSms with text containing the device's phone
 * number, smsReceiver is registered for incoming SMS. The receiver takes the six characters just
 * before a marker in a message from one fixed sender and passes them to the page's giveCheckCode.
 * onStop removes the receiver if it was registered.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.talletia.moa.encrypt.AESEncrypt;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.PhoneNumberReader;

import org.json.JSONObject;

/**
 * 找回密码页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class PasswordbackActivity extends BaseCordoaActivity {

    final String pageUrl = "file:///android_asset/www/html/resetPwd.html";

    String smsContent = "";
    String phoneNumber = "";
    /**
     * Guards unregisterReceiver in onStop.
     */
    boolean receiverRegistered = false;
    String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiverRegistered = false;

        setProgressVisible(true);
        setLoadingEnabled(false);

        wbView.requestFocus();
        // Added before loadUrl so the page's scripts can call iXinClient.
        wbView.addJavascriptInterface(new AddJavaScript(), "iXinClient");
        wbView.loadUrl(pageUrl);
    }

    /**
     * web页面调用方法
     */
    final class AddJavaScript {

        @JavascriptInterface
        public String getImUrl() {
            return BaseUtil.imUrl;
        }

        @JavascriptInterface
        public void Jsfinish() {
            PasswordbackActivity.this.finish();
        }

        @JavascriptInterface
        public void onSms(String data) {

            // The number must be longer than 10 characters. A 14-character number loses its first
            // three characters, leaving 11. The receiver is registered only if the text from the
            // page contains that trimmed number.
            PhoneNumberReader pnr = new PhoneNumberReader(PasswordbackActivity.this);
            phoneNumber = pnr.getPhoneNumber();

            if (phoneNumber != null && phoneNumber.length() > 10) {

                if (phoneNumber.length() == 14) {
                    phoneNumber = phoneNumber.substring(3);
                }
                smsContent = data;
                if (smsContent != null && smsContent.contains(phoneNumber)) {
                    // 注册短信广播
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(smsReceivedAction);
                    PasswordbackActivity.this.registerReceiver(smsReceiver, filter);
                    receiverRegistered = true;
                }
            }
        }

        // 加密AES
        @JavascriptInterface
        public String AESEncrypt(String content) {
            // Returns whatever AESEncrypt produces for the given text; the page uses this to
            // encrypt and decrypt data.
            return AESEncrypt.enCrypt(content);
        }

        // 解密AES
        @JavascriptInterface
        public String AESDeCrypt(String content) {
            return AESEncrypt.deCrypt(content);
        }
    }

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                Bundle bundle = intent.getExtras();
                // Each PDU from the SMS broadcast's "pdus" extra is decoded into an SmsMessage
                // before the bodies are scanned.
                Object[] smsObjs = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[smsObjs.length];
                for (int i = 0; i < smsObjs.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) smsObjs[i]);
                }

                for (SmsMessage curMessage : messages) {
                    String sender = curMessage.getDisplayOriginatingAddress();
                    // 发件人电话号码
                    if (sender != null && sender.equals("106900000000000000")) {
                        String msgBody = curMessage.getDisplayMessageBody();

                        int indexNum = msgBody.indexOf(" (i信验证码");

                        // The marker must sit past index 6, and the six characters just before it
                        // are taken as the code; for example, a marker at index 10 gives
                        // substring(4, 10).
                        if (indexNum > 6) {
                            int starIndex = indexNum - 6;
                            String subCheckCode = msgBody.substring(starIndex, indexNum);
                            // 发验证码至客户端
                            if (wbView != null) {
                                // quote makes the code a JavaScript string literal. The loop stops
                                // at the first code found.
                                wbView.loadUrl("javascript:giveCheckCode(" + JSONObject.quote(subCheckCode) + ")");
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        this.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only unregisters when onSms registered the receiver; an exception here, such as for a
        // receiver that is already removed, is logged.
        if (receiverRegistered) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
