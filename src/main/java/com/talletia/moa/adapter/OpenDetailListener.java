/*
 * Opens CompanyDetailActivity for the clicked contact, using the adapter's context. It passes the
 * contact's name, its uri under "jid", and an isfavourite flag that is true only when the usage
 * value equals "A".
 */
package com.talletia.moa.adapter;

import android.content.Intent;
import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.activity.CompanyDetailActivity;

class OpenDetailListener implements View.OnClickListener {
	final FriendsIndexAdapter adapter;
	final ContactsFriendsModel contact;
	
	OpenDetailListener(FriendsIndexAdapter adapter, ContactsFriendsModel contact) {
		this.adapter = adapter;
		this.contact = contact;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, CompanyDetailActivity.class);
		intent.putExtra("name", contact.getName());
		intent.putExtra("jid", contact.getUri());
		if ("A".equals(contact.getUsedIxin())) {
			intent.putExtra("isfavourite", true);
		}else{
			intent.putExtra("isfavourite", false);
		}
		adapter.context.startActivity(intent);
	}
	
}
