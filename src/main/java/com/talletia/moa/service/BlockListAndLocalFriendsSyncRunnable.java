/*
 * Refreshes the local block list from the server's privacy list, then sends the compressed friend
 * numbers to the service and saves every returned person not flagged "F" as a local friend.
 */
package com.talletia.moa.service;

import com.talletia.moa.MOAApp;
import com.talletia.moa.model.PrivatePersonBean;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.GzipUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class BlockListAndLocalFriendsSyncRunnable implements Runnable {
	BlockListAndLocalFriendsSyncRunnable(MOAConnection connection) {
	}

	public void run() {
		try {
			List<String> list = MOAConnection.getInstance().getPrivacyList("default_blocked_list_name_m");
			// Blocked state is cleared only after the privacy list was fetched, so a failed fetch
			// leaves the old block list in place.
			BaseUtil.clearBlocked();
			BaseUtil.replaceBlockList(list);
			String temp = ChatDatabaseHelper.getInstance(MOAApp.getMOAContext()).getFriendNumbers();
			temp = GzipUtils.compress(temp);
			List<PrivatePersonBean> privatePersons = MOAServiceImpl.getInstance().getPrivatePersonsNew(temp);
			List<PrivatePersonBean> list2 = new ArrayList<PrivatePersonBean>();
			// A null reply skips the save, so the stored local friends stay as they were.
			if (privatePersons != null) {
				Iterator<PrivatePersonBean> it = privatePersons.iterator();
				while (it.hasNext()) {
					PrivatePersonBean ppb = it.next();
					if (!"F".equals(ppb.getIsIxinUser()))
						list2.add(ppb);
				}
				ChatDatabaseHelper.getInstance(MOAApp.getMOAContext()).saveLocalFriends(list2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
