/*
 * Sends a global broadcast with the given action from the application context, and attaches extras
 * only when the Bundle is non-null.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.moa.MOAApp;

public class BroadcastUtils {
	
	public static void sendBroadcastWithExtras(String action, Bundle extras) {
		Context context = MOAApp.getMOAContext();
		Intent intent = new Intent(action);
		if (null != extras) {
			intent.putExtras(extras);
		}
		context.sendBroadcast(intent);	
	}
}
