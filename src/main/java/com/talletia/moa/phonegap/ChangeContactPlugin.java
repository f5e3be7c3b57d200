/*
 * Sends the phone number from the page's "save" action to ChangeContactActivity's static handler,
 * as a message whose bundle holds it under "phoneNumber". The plugin only acts while that activity
 * hosts the web view.
 */
package com.talletia.moa.phonegap;

import android.os.Bundle;
import android.os.Message;

import com.talletia.moa.activity.ChangeContactActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class ChangeContactPlugin extends CordovaPlugin{
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		boolean result=false;
		// When any other activity hosts the plugin, every action, "save" included, returns false.
		if(cordova.getActivity() instanceof ChangeContactActivity){
			if(action.equals("save")){
				// The number is the first argument, read as a string.
				String phone = args.getString(0);
				
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("phoneNumber", phone);
				message.setData(bundle);
				ChangeContactActivity.getHandler().sendMessage(message);
				result=true;
			}else{
				result=super.execute(action, args, callbackContext);
			}
		}
		return result;
	}

}
