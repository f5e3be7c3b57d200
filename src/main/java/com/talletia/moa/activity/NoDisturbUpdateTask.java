/*
 * Background Runnable that changes a group's message no-disturb flag by asking the service to
 * change it for the group. Only on success does it store the same status locally and post
 * NoDisturbSwitchUpdater to flip the switch. A false result shows a setting-failed toast, and an
 * exception is printed. In every case the finally block dismisses the progress dialog if it is
 * showing.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;

import com.talletia.moa.R;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

/**
 * 重新设置群消息免打扰开关的结果.
 * 
 */
class NoDisturbUpdateTask implements Runnable {

    /** 当前界面 */
    final GroupChatSettingActivity activity;

    /** 打扰标志值. */
    final String targetStatus;

    /** 进度条 */
    final ProgressDialog progressDialog;

    /** 构造方法
     * @param activity GroupChatSettingActivity */
    NoDisturbUpdateTask(GroupChatSettingActivity activity, String targetStatus, ProgressDialog dialog) {
        this.activity = activity;
        this.targetStatus = targetStatus;
        this.progressDialog = dialog;
    }

    @Override
    public void run() {
        try {
            boolean flg = MOAServiceImpl.getInstance().changeGroupMsgNoDisturb(
                    activity.groupJid, targetStatus);
            // Local storage follows the server result, so a failed request leaves the database and
            // the switch as they were.
            if (flg) {
                // 本地设置成功
                ChatDatabaseHelper.getInstance(activity).setMsgDisturbFlag(
                        activity.groupJid, targetStatus);
                // 切换开关状态(在UI线程运行)
                activity.runOnUiThread(new NoDisturbSwitchUpdater(this));
            } else {
                activity.app.showToast(R.string.toast_setting_failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
