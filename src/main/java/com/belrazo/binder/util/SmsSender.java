package com.belrazo.binder.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;

/**
 * Opens the messaging app with an invitation ready to send.
 */
public class SmsSender {
    /** An invitation to the meet with this id. */
    public static void sendSms(Context context, String meetId) {
        send(context, ApplicationDelegate.getFormattedString(
                R.string.I_d_like_to_invite_you_to_a_Meet_Click_the_link_to_join_, meetId, meetId));
    }

    /** The given text as the message body; the user picks the recipient. */
    public static boolean send(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.logError("SmsSender", "no messaging app");
            return false;
        }
    }
}
