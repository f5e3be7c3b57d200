/*
 * Background Runnable that removes one member from a group chat. It checks the network, then asks
 * the service to delete the member at the given adapter position. On success it deletes the member
 * locally, inserts a chat message naming the remover and the removed member, broadcasts that
 * message as a group message and posts the success Runnable. Each outcome shows its own toast
 * through a UI-thread Runnable, and the progress dialog is dismissed on every path that does not
 * throw.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

/**
 * 移除群成员的异步任务.
 * 
 */
class RemoveMemberTask implements Runnable {

    /** 当前界面 */
    final GroupChatSettingActivity activity;

    /** 进度条 */
    final ProgressDialog dialog;

    /** 被删除的item位置 */
    final int position;

    /** 构造方法
     * @param activity GroupChatSettingActivity */
    RemoveMemberTask(GroupChatSettingActivity activity, ProgressDialog dialog,
            int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void run() {

        // 检测网络
        if (!BaseUtil.isNetworkAvailable(activity)) {
            // With no network the task stops before any server or database call.
            activity.runOnUiThread(new RemoveMemberNetworkErrorToast(this));
            dialog.dismiss();
            return;
        }

        // 通知服务端清除群成员
        boolean result = MOAServiceImpl.getInstance().deleteMember(
                activity.groupJid, activity.memberAdapter.getMember(position)
                        .getUri(), UserInfo.getInstance().getJid());
        // The adapter item at position is read again at each step, so position must still point to
        // the same member until the success Runnable removes it.
        if (result) {
            // 本地清除群成员
            ChatDatabaseHelper.getInstance(activity.mContext)
                    .deleteGroupMember(
                            activity.groupJid,
                            activity.memberAdapter.getMember(position).getUri());

            // 更新消息表及界面
            String name = activity.memberAdapter.getMember(position).getName();
            // A member with no name is named in the message by user id instead.
            if (name == null) {
                name = activity.memberAdapter.getMember(position).getUserId();
            }
            String chatMsg = activity.mContext.getString(
                    R.string.str_remove_from_group_chat_by_other, UserInfo
                            .getInstance().getUserName(), name);
            Message msg = new Message(activity.groupJid, chatMsg, 2, true,
                    1, 6);
            ChatDatabaseHelper.getInstance(activity.mContext).insertMessage(msg);

            // The broadcast carries the group jid under jid and the inserted message object under
            // message.
            Intent intent = new Intent(
                    ActionConstants.BroadcastActions.GROUP_MESSAGE);
            intent.putExtra("jid", activity.groupJid);
            intent.putExtra("message", msg);
            activity.mContext.sendBroadcast(intent);

            activity.runOnUiThread(new RemoveMemberSuccessToast(this));

        } else {
            activity.runOnUiThread(new RemoveMemberFailureToast(this));
        }
        // The dialog is dismissed from this background thread on both result branches.
        dialog.dismiss();
    }

}
