/*
 * Opens the user's mail app with a prefilled mailto intent built from a recipient, subject and
 * HTML body, and optionally a file attachment. FLAG_ACTIVITY_NEW_TASK lets any Context start it,
 * and a device without a handling app only logs an error.
 */
package com.belrazo.binder.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import java.io.File;

public class MailUtil {
    private MailUtil() {
    }

    public static void sendMail(Context c, String to, String subject, String body) {
        final Intent info = new Intent(Intent.ACTION_SENDTO);
        // NEW_TASK lets a non-activity Context, such as an application context, start the mail
        // activity.
        info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        info.setType("text/html");
        // A null recipient becomes an empty address, so the mail app opens with no recipient
        // filled in.
        if (to == null) {
            to = "";
        }
        info.setData(Uri.parse("mailto:" + to));
        info.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The HTML body is converted to styled text and put in both the plain and the HTML text
        // extras.
        info.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        info.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(body));
        try {
            c.startActivity(info);
        } catch (ActivityNotFoundException ntf) {
            Logger.logError(MailUtil.class.getSimpleName(), "No mail client");
        }
    }

    public static void sendMailWithAttachment(Context c, String to, String subject, String body,
            String path) {
        final Intent info = new Intent(Intent.ACTION_SENDTO);
        info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        info.setType("text/html");
        if (to == null) {
            to = "";
        }
        info.setData(Uri.parse("mailto:" + to));
        info.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Unlike sendMail, an empty or null body is simply left out of the intent.
        if (!TextUtils.isEmpty(body)) {
            info.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
            info.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(body));
        }
        File f = new File(path);
        // The attachment is added as a file URI only when the file exists; otherwise the mail is
        // sent without it.
        if (f.exists()) {
            info.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        }
        try {
            c.startActivity(info);
        } catch (ActivityNotFoundException ntf) {
            Logger.logError(MailUtil.class.getSimpleName(), "No mail client");
        }
    }
}
