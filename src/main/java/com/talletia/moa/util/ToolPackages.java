package com.talletia.moa.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.talletia.moa.MOAApp;
import com.talletia.moa.model.contacts.Xml_resource_list;

import org.simpleframework.xml.core.Persister;

/**
 * Helpers of the lists and of starting other apps: keyword marking, phone numbers, network,
 * installed apps, and the contacts XML.
 */
public class ToolPackages {

	/** Colour of the searched keyword in list texts. */
	private static final int KEYWORD_COLOR = Color.rgb(0x1e, 0x88, 0xe5);

	/** The text with each place of the keyword (any case) coloured; null reads as "". */
	public static SpannableString changeStrIndexStyle(String text, String keyword) {
		String str = text == null ? "" : text;
		SpannableString span = new SpannableString(str);
		if (keyword == null || keyword.length() == 0) {
			return span;
		}
		String lower = str.toLowerCase();
		String key = keyword.toLowerCase();
		int at = lower.indexOf(key);
		while (at >= 0) {
			span.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), at, at + key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			at = lower.indexOf(key, at + key.length());
		}
		return span;
	}

	/** The number as dialled: without spaces, dashes and the +86 / 0086 country prefix. */
	public static String getRealPhoneNum(String phoneNumber) {
		if (phoneNumber == null) {
			return "";
		}
		String num = phoneNumber.replace(" ", "").replace("-", "");
		if (num.startsWith("+86")) {
			num = num.substring(3);
		} else if (num.startsWith("0086")) {
			num = num.substring(4);
		}
		return num;
	}

	public static boolean isMobileNO(String number) {
		return number != null && BaseUtil.isMobilePhone(number);
	}

	public static boolean isNetworkAvailable(Context context) {
		return BaseUtil.isNetworkAvailable(context);
	}

	public static boolean isInstalledApplication(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the app of the package with the extras; false when there is no such app. */
	public static boolean startApplication(String packageName, Bundle extras) {
		Context context = MOAApp.getContext();
		if (packageName == null || packageName.length() == 0 || context == null) {
			return false;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/** The contacts XML of the directory server, or null when it can't be read. */
	public static Xml_resource_list readContactsInfo(String xml) {
		try {
			return new Persister().read(Xml_resource_list.class, xml, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
