/*
 * Creates a group room containing every friend selected in SelectFriendsShareActivity, then
 * records the group locally and opens it. run collects the friends' URIs and names and asks
 * MOAServiceImpl for a room. On success it stores the group, its members including the current
 * user, and a first notice message through ChatDatabaseHelper, then posts GroupCreatedRunnable. A
 * blank or missing room id shows a retry toast instead. The progress dialog is dismissed on both
 * paths.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.Set;

class CreateGroupTask implements Runnable {

    @Override
    public void run() {
        String result = null;
        // The list's capacity is preset from the selection count.
        ArrayList<String> inviteList = new ArrayList<String>(activity.adapter.getSelectedFriends().size());
        StringBuilder nickNames = new StringBuilder();
        Set<ContactsFriendsModel> modelSet = activity.adapter.getSelectedFriends();
        for (ContactsFriendsModel friend : modelSet) {
            inviteList.add(friend.getUri());
            // Each name is followed by the same one-character separator.
            nickNames.append(friend.getName()).append("\u3001");
        }
        // Removes the trailing separator. At least one friend must be selected: with none, the
        // builder is empty and deleteCharAt(-1) throws.
        nickNames.deleteCharAt(nickNames.length() - 1);
        try {
            // Any exception leaves result null, and the blank check below treats null as failure.
            result = MOAServiceImpl.getInstance().createRoom("", inviteList);
        } catch (Exception e) {

        }
        if (BaseUtil.isBlankStr(result)) {
            activity.app.showToast(R.string.toast_create_group_failure_retry);
            dialog.dismiss();
        } else {
            GroupBean bean = new GroupBean();
            bean.setGroupId(result);
            bean.setGroupUri(UserInfo.getInstance().getUserId());
            // The count is taken before the current user is added to the set below, so it covers
            // only the invited friends.
            bean.setCurNum(activity.adapter.getSelectedFriends().size());
            activity.app.addGroup(bean);
            ChatDatabaseHelper.getInstance(activity.mContext).updateGroupStatus(result, 1);

            ContactsFriendsModel user = new ContactsFriendsModel();
            user.setUri(UserInfo.getInstance().getUserId());
            user.setName(UserInfo.getInstance().getUserName());
            user.setUserId(UserInfo.getInstance().getUserId());
            // modelSet is the set the adapter returned. Adding the user here makes saveMembers
            // store the creator together with the invitees.
            modelSet.add(user);
            ChatDatabaseHelper.getInstance(activity.mContext).saveMembers(modelSet, result);

            com.talletia.bms.model.Message message = new com.talletia.bms.model.Message(result, activity.getString(
                    R.string.str_add_to_group_chat, UserInfo.getInstance().getUserName(), nickNames.toString()),
                    2, true, 1, 6);
            ChatDatabaseHelper.getInstance(activity.mContext).insertMessage(message);

            Intent intent = new Intent(activity, GroupChattingActivity.class);
            intent.putExtra("jid", result);
            intent.putExtra("is_creator", true);
            intent.putExtra("send_msg_content_share", activity.shareStatus);
            // The broadcast, the navigation and the finish are handed to the UI thread through
            // runOnUiThread.
            activity.runOnUiThread(new GroupCreatedRunnable(this, intent));
            dialog.dismiss();
        }
    }

	CreateGroupTask(SelectFriendsShareActivity parent, ProgressDialog dialog1) {
		activity = parent;
		dialog = dialog1;
	}

	final SelectFriendsShareActivity activity;

	final ProgressDialog dialog;
}
