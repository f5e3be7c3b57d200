/*
 * Confirms that the friends selected in the contact adapter are added to a group chat, then
 * records the result locally. The server returns the member list as a JSON array string, and
 * selected models whose uri appears in it are merged into the stored group members. A system
 * message naming the inviter and the invitees is inserted into the chat database.
 * AddMembersResultRunnable is then posted to the UI thread to broadcast the message and finish the
 * activity. Errors become a toast, and the progress dialog is dismissed on every path.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * ToGroup群聊添加成员确认任务
 */
class AddMembersToGroupTask implements Runnable {
    /**
     * Progress dialog shown by the caller; run dismisses it in its finally block.
     */
    private final ProgressDialog dialog;
    /**
     * Package-visible so that AddMembersResultRunnable can reach the activity.
     */
    final MyFriendsActivity activity;

    AddMembersToGroupTask(MyFriendsActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            // jid：群聊房间号
            String jid = activity.getIntent().getStringExtra("jid");
            // 确认添加邀请好友到群中是否成功
            String memberList = MOAServiceImpl.getInstance().addMemberConfirm(jid, activity.contactAdapter.getSelectedUris(), UserInfo.getInstance().getUserjid());
            // A null result leaves with no message and no broadcast; finally still dismisses the
            // dialog, and the activity stays open.
            if (memberList == null) {
                return;
            }
            // 拼接系统消息内容姓名
            StringBuilder inviteNames = new StringBuilder();
            Set<ContactsFriendsModel> contactsFriendsModels = activity.contactAdapter.getSelectedModels();
            for (ContactsFriendsModel model : contactsFriendsModels) {
                inviteNames.append(model.getName()).append("、");
            }
            // Drops the trailing "、". With no model selected the builder is empty, deleteCharAt
            // throws, and the catch shows that exception's message as a toast.
            inviteNames.deleteCharAt(inviteNames.length() - 1);
            // 获取到群内所有的成员
            if (memberList.length() > 2) {
                // An empty array "[]" has length 2, so only a longer result is parsed and merged.
                final JSONArray jsonArray = new JSONArray(memberList);
                Set<ContactsFriendsModel> members = new HashSet<ContactsFriendsModel>();
                // Keeps only the selected models the server listed, comparing each model's uri
                // with every array element.
                for (ContactsFriendsModel model : contactsFriendsModels) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (model.getUri().equals(jsonArray.optString(i))) {
                            members.add(model);
                        }
                    }
                }
                Set<ContactsFriendsModel> memberSet = ChatDatabaseHelper.getInstance(activity.mContext).getGroupMembers(jid);
                memberSet.addAll(members);
                // Both sets are cleared after their contents were added to memberSet, which is
                // what gets saved for the jid.
                contactsFriendsModels.clear();
                members.clear();
                ChatDatabaseHelper.getInstance(activity.mContext).saveMembers(memberSet, jid);
            }
            // The text is the localized add-to-group string filled with the current user's name
            // and the joined invitee names.
            Message message = new Message(jid, activity.getString(R.string.str_add_to_group_chat, UserInfo.getInstance().getUserName(), inviteNames.toString()), 2, true, 1, 6);
            ChatDatabaseHelper.getInstance(activity.mContext).insertMessage(message);
            Intent i = new Intent(ActionConstants.BroadcastActions.ACTION_GROUP_MESSAGE);
            i.putExtra("jid", jid);
            i.putExtra("message", message);
            activity.runOnUiThread(new AddMembersResultRunnable(this, i));
        } catch (Exception e1) {
            activity.app.showToast(e1.getMessage());
        } finally {
            // Runs after an early return, an exception or success alike.
            dialog.dismiss();
        }
    }
}
