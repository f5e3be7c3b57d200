/*
 * Reacts to phone-state broadcasts by reading the current call state from TelephonyManager. The
 * static incomingTelnum is set while ringing and read again in the later off-hook and idle
 * broadcasts, tying the three states to one call. The number is matched against the user's
 * comma-separated callback numbers. A match auto-answers when CallSelActivity.callHandled is set,
 * opens the meeting screen when off hook during a meeting, and on idle sends control message 3
 * unless a VoIP call or calling session is active.
 */
package com.talletia.moa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.moa.activity.CallLogActivity;
import com.talletia.moa.activity.CallSelActivity;
import com.talletia.moa.activity.MeetCurActivity;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.CallingService;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.service.MeetService;
import com.talletia.moa.util.BaseUtil;

public class AutoAccpetBroadCastReceiver extends BroadcastReceiver {
	public static final String TAG = AutoAccpetBroadCastReceiver.class.getName();
	/**
	 * Static so it survives between broadcasts; it is reset to null when the phone goes idle.
	 */
	public static String incomingTelnum = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager tm = (TelephonyManager) context .getSystemService(Context.TELEPHONY_SERVICE);
		switch (tm.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
			// 输出来电号码
			incomingTelnum = intent.getStringExtra("incoming_number");
			Log.d(TAG, "RINGING :" +incomingTelnum);
			//来电，执行预约会议
			if(CallSelActivity.callHandled && BaseUtil.contains(UserInfo.getInstance().getCallbacknums().split(","), incomingTelnum))
			{
				BaseUtil.acceptCall(context);
				// After answering, a ringingAction broadcast tells the rest of the app that a
				// callback call came in.
				Intent i = new Intent(ActionConstants.BroadcastActions.ringingAction);
				context.sendBroadcast(i);
			}
		  
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			//接收
			// 将电话号码输出用于测试查看
			Log.i(TAG, "incoming ACCEPT :" + incomingTelnum);
			if ( BaseUtil.contains(UserInfo.getInstance().getCallbacknums().split(","), incomingTelnum) && MOAServiceImpl.getInstance().isMeet()) 
			{
				Intent meetIntent = new Intent(context,MeetCurActivity.class);
				// NEW_TASK lets the activity start from the receiver's non-activity context.
				// SINGLE_TOP reuses the screen if it is already on top.
				meetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(meetIntent);
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			Log.i(TAG, "incoming IDLE");
			if(!MeetService.getInstance().isVoipCall() && !BaseUtil.isEmpty(incomingTelnum) && BaseUtil.contains(UserInfo.getInstance().getCallbacknums().split(","), incomingTelnum) && !CallingService.getInstance().isCalling()){
			MeetService.getInstance().sendCtrlMsg(3);
			}
			// The hang-up broadcast goes out on every idle state, whether or not the number
			// matched.
			context.sendBroadcast(new Intent(CallLogActivity.actionHangUp));
			incomingTelnum = null;
			break;
		}
	}

}
