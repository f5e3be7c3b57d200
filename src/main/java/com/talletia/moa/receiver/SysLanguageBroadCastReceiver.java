/*
 * On a system locale change, applies the app's own language setting and then sends the user back
 * to the login screen. Setting 1 switches resources to simplified Chinese, any other non-zero
 * value to English, and 0 keeps the system locale. restart runs in all three cases.
 */
package com.talletia.moa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.talletia.moa.MOAApp;
import com.talletia.moa.activity.LoginActivity;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MeetService;
import com.talletia.moa.util.Preferences;

import java.util.Locale;

public class SysLanguageBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
			if(MOAApp.getMOAContext().getLanguageSetting()==0) {// 0表示跟随系统  
				
			}
			else if(MOAApp.getMOAContext().getLanguageSetting()==1) {// 1表示中文 
				switchLanguage(Locale.SIMPLIFIED_CHINESE);
			}
			else {// 2表示英文  
				switchLanguage(Locale.ENGLISH);
			}
			// Reached for setting 0 as well, so every locale change logs the user out.
			restart(context);
		}
	}
	
	private void restart(Context context){
		// Teardown order: drop the saved password, mark the app as exiting, log out of the
		// connection, stop the meeting service, broadcast logoutAction, then open LoginActivity.
		Preferences.removeKey("loginPwd");		
		MOAApp.getMOAContext().setExit(true);
		MOAConnection.getInstance().unLogin();
		MeetService.getInstance().stop();
		Intent intent1 = new Intent();   
		intent1.setAction(ActionConstants.BroadcastActions.logoutAction); 
		MOAApp.getMOAContext().sendBroadcast(intent1);
		Intent intent = new Intent();
		// NEW_TASK is needed because the receiver's context is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(MOAApp.getMOAContext(), LoginActivity.class);
		context.startActivity(intent);
	}

	private void switchLanguage(Locale locale) {
		Configuration config = MOAApp.getMOAContext().getResources().getConfiguration(); // 获取设置对象
		Resources resources = MOAApp.getMOAContext().getResources(); // 获得res资源对象    
		DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。    
		// Sets the locale on the configuration object taken from the app resources.
		// updateConfiguration then applies it with the current display metrics, so later resource
		// lookups resolve in the new language.
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

}
