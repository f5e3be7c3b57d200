/*
 * Applies a posted list on the handler's thread: displayList is cleared and refilled from the
 * message's list, so the posted list itself is never held, and then the list redraws.
 */
package com.talletia.moa.adapter;

import android.os.Handler;
import android.os.Message;

import com.talletia.bms.model.ContactsFriendsModel;

import java.util.List;

class UpdateHandler extends Handler {
	final FriendsIndexAdapter adapter;
	
	UpdateHandler(FriendsIndexAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void handleMessage(Message msg) {
		adapter.displayList.clear();
		@SuppressWarnings("unchecked")
		List<ContactsFriendsModel> tempList = (List<ContactsFriendsModel>) msg.obj;
		adapter.displayList.addAll(tempList);
		adapter.notifyDataSetChanged();
	}
	
}
