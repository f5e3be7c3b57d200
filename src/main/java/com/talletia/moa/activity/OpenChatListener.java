/*
 * Listens for the outcome of opening a chat. Success does nothing, and failure logs the error code
 * and message at error level.
 */
package com.talletia.moa.activity;

import android.util.Log;

import com.belrazo.sdk.MXChatManager;

class  OpenChatListener implements  MXChatManager.OnOpenChatListener{

	final ChatActivity activity;
	
	@Override
	public void onOpenChatSuccess() {
		
	}

	@Override
	public void onOpenChatFailed(int i, String s) {
		Log.e("ChatActivity/ onOpenChatFailed()", "打开协同消息失败， i = " + i + ",  s = " + s);
	}

	OpenChatListener(ChatActivity activity){
		this.activity = activity;
	}
}
