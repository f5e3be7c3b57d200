/*
 * Clickable text span for a phone number. On tap it looks up a display name, first among friends
 * and then among contacts, and falls back to the number itself. It then opens CallSelActivity with
 * that name and the number as extras.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talletia.moa.activity.CallSelActivity;

final class PhoneClickSpan extends ClickableSpan {
	final Context context;
	final String phone;
	PhoneClickSpan(Context context, String phone) {
		super();
		this.context = context;
		this.phone = phone;
	}

	@Override
	public void onClick(View widget) {
		String callName = null;
		callName = ChatDatabaseHelper.getInstance(context)
				.getFriendNameByNumber(phone);
		if (callName == null) {
			callName = ChatDatabaseHelper.getInstance(context).findContactName(
					phone);
			if (callName == null) {
				callName = phone;
			}
		}
		Intent intent = new Intent(context, CallSelActivity.class);
		intent.putExtra("flagCallName", callName);
		intent.putExtra("flagCallTel", phone);
		context.startActivity(intent);
	}
}
