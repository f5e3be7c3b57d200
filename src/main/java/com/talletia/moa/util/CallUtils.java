/*
 * Starts a phone call to a number: callNumber places the call at once, while dialNumber only opens
 * the dialer with the number filled in. Both build a "tel:" URI from the number and show the app's
 * cannot-call toast if starting the activity throws.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;

public class CallUtils {
	
	public static void callNumber(Context context, String number){
		try{
			// The number goes into the URI as given, so for example "10086" becomes "tel:10086".
			Uri uri = Uri.parse("tel:"+number);
			Intent intent= new Intent(Intent.ACTION_CALL, uri);		
	        context.startActivity(intent);	
	    }catch (Exception e) {
			MOAApp.getMOAContext().showToast(R.string.str_can_not_call);
		}
	}
	public static void dialNumber(Context context, String number){
		try{
			Uri uri = Uri.parse("tel:"+number);
			Intent intent= new Intent(Intent.ACTION_DIAL, uri);		
	        context.startActivity(intent);
	    }catch (Exception e) {
			MOAApp.getMOAContext().showToast(R.string.str_can_not_call);
		}
	}
}
