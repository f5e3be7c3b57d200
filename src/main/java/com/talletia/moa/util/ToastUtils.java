/*
 * Shows a long-duration Toast from either a message string or a string resource id.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
	
	public static void showToastRes(Context context, int stringRes)
    {
		Toast.makeText(context, stringRes, Toast.LENGTH_LONG).show();
    }
}
