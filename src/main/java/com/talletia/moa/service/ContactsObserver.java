/*
 * Reacts to any change in contact data by calling MOAConnection's shared instance with
 * loadCompleted(true, true). It also accepts notifications caused by its own changes.
 */
package com.talletia.moa.service;

import android.content.Context;
import android.database.ContentObserver;

/**
 * 当系统联系人数据被修改时，本类将会收到通知
 * 
 */
public class ContactsObserver extends ContentObserver {

	private Context mContext;

	public ContactsObserver(Context context) {
		super(null);
		init(context);
	}

	/**
	 * 初始化上下文
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.mContext = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		MOAConnection.getInstance().loadCompleted(true, true);

	}

	@Override
	public boolean deliverSelfNotifications() {

		return true;
	}
}
