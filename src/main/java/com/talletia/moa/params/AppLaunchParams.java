package com.talletia.moa.params;

import android.os.Bundle;

import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the messenger hands to the apps it starts (a Bundle) or to its web apps (JSON): the
 * account's name and password, and the page to open.
 */
public class AppLaunchParams {

	public static Bundle createDefaultParams() {
		Bundle bundle = new Bundle();
		bundle.putString("username", UserInfo.getInstance().getUserId());
		bundle.putSerializable("password", Preferences.getEncryptedString("loginPwd"));
		bundle.putString("skip_page", "main_page");
		return bundle;
	}

	public static JSONObject getLaunchParams(String appId, String appName, String skipPage)
			throws JSONException {
		JSONObject params = new JSONObject();
		params.put("username", UserInfo.getInstance().getUserId());
		params.put("password", Preferences.getEncryptedString("loginPwd"));
		params.put("appId", appId);
		params.put("appName", appName);
		params.put("skip_page", skipPage);
		return params;
	}

	public static JSONObject getUserInfo() throws JSONException {
		UserInfo user = UserInfo.getInstance();
		JSONObject info = new JSONObject();
		info.put("userId", user.getUserId());
		info.put("name", user.getName());
		info.put("jid", user.getJid());
		info.put("pid", user.getPid());
		return info;
	}
}
