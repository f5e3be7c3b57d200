/*
 * Returns the SIM's line-1 number as reported by TelephonyManager. Carriers often leave it unset,
 * so the value can be null or empty.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneNumberReader {
	private TelephonyManager telephonyManager;
	public PhoneNumberReader(Context context) {
		telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getPhoneNumber() {
		return telephonyManager.getLine1Number();
	}
}
