/*
 * Keeps one process-wide holder for the user's info, friend maps, system contacts and avatar list,
 * created lazily from a Context. getInstance(Context) has to run before the no-argument
 * getInstance is useful.
 */
package com.talletia.moa.model.instance;

import android.content.Context;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.model.HeadInfoList;
import com.talletia.moa.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class IXinData {
	private static IXinData ixinData = null;
	private Context mContext = null;
	private Map<String, ContactsFriendsModel> sysContactsMap;
	private Map<String, ContactsFriendsModel> friendMap;
	private Map<String, ContactsFriendsModel> friendInfoMap;
	private UserInfo userInfo;
	private HeadInfoList friendHeadList;

	private IXinData(Context context) {
		// Stores the application context, not the one passed in, so a caller's Activity is not
		// kept alive by the singleton.
		this.mContext = context.getApplicationContext();
		initData();
	}

	/**
	 * Only sysContactsMap and friendInfoMap start as empty maps; friendMap and userInfo stay null
	 * until their setters run.
	 */
	private void initData() {
		this.sysContactsMap = new HashMap<String, ContactsFriendsModel>();
		this.friendInfoMap = new HashMap<String, ContactsFriendsModel>();
		// Starts from the shared HeadInfoList instance, which setFriendHeadList can replace later.
		this.friendHeadList = HeadInfoList.getInstance();
	}

	public static IXinData getInstance(Context context) {
		if (ixinData == null) {
			// Only the first call's context is used; later calls with another context get the
			// existing instance back unchanged.
			ixinData = new IXinData(context);
		}
		return ixinData;
	}

	public static IXinData getInstance() {
		// Returns null until the Context overload has created the instance.
		return ixinData;
	}

	public Map<String, ContactsFriendsModel> getFriendInfoList() {
		return this.friendInfoMap;
	}

	public void putFriendInfos(Map<String, ContactsFriendsModel> friendInfoList) {
		// Merges into the existing map, so old entries persist and duplicate keys are overwritten.
		this.friendInfoMap.putAll(friendInfoList);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public HeadInfoList getFriendHeadList() {
		return friendHeadList;
	}

	public void setFriendHeadList(HeadInfoList friendHeadList) {
		this.friendHeadList = friendHeadList;
	}

	public Map<String, ContactsFriendsModel> getFriendList() {
		return this.friendMap;
	}

	public void setFriendList(Map<String, ContactsFriendsModel> friendMap) {
		// Replaces the reference outright, unlike putFriendInfos, which merges; caller and holder
		// then share the same map object.
		this.friendMap = friendMap;
	}

	public Map<String, ContactsFriendsModel> getSysContactsMap() {
		return sysContactsMap;
	}

	public void setSysContactsMap(Map<String, ContactsFriendsModel> sysContactsMap) {
		this.sysContactsMap = sysContactsMap;
	}

}
