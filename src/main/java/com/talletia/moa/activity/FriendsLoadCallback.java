/*
 * Handles the result of a FriendDataTask load for FriendsActivity: it adds a fixed
 * customer-service entry, sorts, stores the list in the static contactList without the current
 * user, reapplies the saved filter and collects phone contacts whose usedIxin is "F" or null. It
 * then updates the adapter load state, hides the progress text, may start another load and
 * refreshes search visibility.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.Preferences;

import java.util.ArrayList;
import java.util.List;

class FriendsLoadCallback implements FriendDataTask.DataTaskListener {

	final FriendsActivity activity;

	FriendsLoadCallback(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(ArrayList<Object> result) {
		if (result != null && !result.isEmpty()) {
			@SuppressWarnings("unchecked")
			List<ContactsFriendsModel> contacts = (List<ContactsFriendsModel>) result
					.get(0);
			// 将商旅助手加入通讯录
			ContactsFriendsModel customer = new ContactsFriendsModel();
			// The added entry has usedIxin "T", so the friendModels loop below never picks it.
			customer.setName(BaseUtil.businessServiceName);
			customer.setPyName("ShangLvKeFu");
			customer.setUri(BaseUtil.customerName);
			customer.setUsedIxin("T");
			customer.setFriendType(1);
			contacts.add(customer);
			BaseUtil.sortContacts(contacts);

			FriendsActivity.contactList = new ArrayList<Object>();
			FriendsActivity.contactList.addAll(contacts);

			String userId = UserInfo.getInstance().getUserId();
			List<ContactsFriendsModel> meList = new ArrayList<ContactsFriendsModel>();
			for (Object entry : FriendsActivity.contactList) {
				ContactsFriendsModel contact = (ContactsFriendsModel) entry;
				// An entry counts as the current user when either its user id or its phone equals
				// the user id.
				if (userId.equals(contact.getUserId())
						|| userId.equals(contact.getPhone()))
					meList.add(contact);
			}
			// 去掉"我"--此处将"我"从通讯录界面去掉。
			FriendsActivity.contactList.removeAll(meList);
			String tagCurrent = Preferences
					.getEncryptedString("contacts_tag");

			// The saved tag is one of the strings the popup stores ("-1", "0" or "1"); a
			// non-numeric value makes parseInt throw NumberFormatException.
			activity.loadFriendsByType(Integer.parseInt(tagCurrent));
			for (int i = 0; i < FriendsActivity.contactList.size(); i++) {
				ContactsFriendsModel item = (ContactsFriendsModel) FriendsActivity.contactList.get(i);
				if (("F".equals(item.getUsedIxin()) || item
						.getUsedIxin() == null)
						&& (item.getPhone() != null)
						&& (!"".equals(item.getPhone()))
						&& (!userId.equals(item.getPhone()))
						&& (!userId.equals(item.getUserId()))) {
					activity.friendModels.add(item);
				}
			}
		}
		// The count rises even for an empty result, so from the second callback on load state 1 is
		// set even when the list is empty.
		activity.friendLoadCount++;
		if (activity.friendLoadCount > 1
				|| (FriendsActivity.contactList != null && !FriendsActivity.contactList.isEmpty()))
			activity.adapter.setLoadState(1, true);
		activity.loading = false;
		activity.findViewById(R.id.progress_text).setVisibility(View.GONE);
		if (activity.loadCounter > 0)
			activity.loadFriends();
		activity.updateSearchVisibility();
	}

	@Override
	public void onProgress(int progress) {
	}
}
