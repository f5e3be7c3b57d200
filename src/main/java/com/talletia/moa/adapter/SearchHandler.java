/*
 * Takes the result list posted by filterContacts, makes it the phone-search adapter's shown list
 * and redraws; msg.obj must be a List of ContactsPhoneModel.
 */
package com.talletia.moa.adapter;

import android.os.Handler;
import android.os.Message;

import com.talletia.moa.model.ContactsPhoneModel;

import java.util.List;

class SearchHandler extends Handler {

	final PhoneSearchAdapter adapter;

	SearchHandler(PhoneSearchAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		// 无论何时都返回最后一条搜索数据
		adapter.filteredContacts.clear();
		adapter.filteredContacts.addAll((List<ContactsPhoneModel>) msg.obj);
		adapter.notifyDataSetChanged();
	}
}
