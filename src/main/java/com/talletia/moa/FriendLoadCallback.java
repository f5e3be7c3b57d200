/*
 * Two-step friend loader that MOAApp.loadAllFriendHead hands to a BackgroundTask. run reads every
 * head record through FriendInfoDao and returns the list. loadedCallback then adds that list to
 * the HeadInfoList singleton and broadcasts DATA_LOADED.
 */
package com.talletia.moa;

import android.content.Intent;
import android.util.Log;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.dao.FriendInfoDao;
import com.talletia.moa.model.HeadInfoList;

import java.util.ArrayList;
import java.util.List;

class FriendLoadCallback implements ResultTask {
	
	 final MOAApp moaApp;

	FriendLoadCallback(MOAApp moaApp){
		this.moaApp=moaApp;
	}
	
	@Override
	public Object run() {
		
		List friends = FriendInfoDao.getAllHeadInfos();

		Log.d("MOAApp","friend:"+friends);
		
		return friends;
	}

	@Override
	public void loadedCallback(Object result) {
		// The result is the list returned by run, and it is cast to ArrayList, so run must return
		// that type.
		List friends=(ArrayList)result;
		
		 HeadInfoList.getInstance().addAll(friends);
		 
		 MOAApp.getMOAContext().sendBroadcast(new Intent(ActionConstants.BroadcastActions.DATA_LOADED));//发送通知数据已经缓存完毕
		
	}

}
