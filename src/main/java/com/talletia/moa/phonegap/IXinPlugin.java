/*
 * Answers two page queries with values built by AppLaunchParams. Any other action takes the base
 * plugin's result.
 */
package com.talletia.moa.phonegap;

import com.talletia.moa.params.AppLaunchParams;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class IXinPlugin extends CordovaPlugin{
	public static final String ACTION_GET_PARAMS = "getIXinParam";
    public static final String ACTION_GET_USERINFO = "getUserInfo";
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean flag = true;
        if (action.equals(ACTION_GET_PARAMS)) {
        	// Needs at least three arguments: JSONArray.getString throws JSONException for a
        	// missing index, and execute passes that on.
        	callbackContext.success(AppLaunchParams.getLaunchParams(args.getString(0), args.getString(1), args.getString(2)));
        }else if(action.equals(ACTION_GET_USERINFO)){
        	// getUserInfo takes no arguments.
        	callbackContext.success(AppLaunchParams.getUserInfo());
        }else{
        	flag = super.execute(action, args, callbackContext);
        }
        return flag;
	}

}
