/*
 * Handler that turns message code 0 into two broadcasts: data loaded, then friend updated with the
 * friend name taken from the message object. Any other code is ignored. MOAApp creates it in
 * onCreate and exposes it through getMyHandler.
 */
package com.talletia.moa;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talletia.moa.constant.ActionConstants;

/**
 * 接收广播处理任务
 */
class BroadcastHandler extends Handler {

	final MOAApp moaApp;

	BroadcastHandler(MOAApp moaApp) {
		this.moaApp = moaApp;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 0:
			// 发送联系人数据加载完成广播通知 接受IM好友变化 更新个人信息
			MOAApp.getMOAContext().sendBroadcast(
					new Intent(ActionConstants.BroadcastActions.DATA_LOADED));
			MOAApp.getMOAContext().sendBroadcast(
					new Intent(ActionConstants.BroadcastActions.FRIEND_UPDATED).putExtra(
							"friend_name", (String) msg.obj));
			break;
		default:
			break;
		}

	}

}
