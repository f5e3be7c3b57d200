/*
 * Looks up private persons for the contact's main phone through the service, and falls back to the
 * other phone when that gives nothing. Any results are saved as local friends and announced with
 * ACTION_LOCAL_FRIENDS_UPDATED. The loading dialog is dismissed at the end.
 */
package com.talletia.moa.activity;

import android.content.Intent;

import com.talletia.moa.MOAApp;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.PrivatePersonBean;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.List;

class LoadPrivatePersonsTask implements Runnable {
    private final PhoneDetailActivity activity;

    LoadPrivatePersonsTask(PhoneDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<PrivatePersonBean> privatePersons = MOAServiceImpl.getInstance().getPrivatePersonsNew(activity.phone); //通过主电话号码来查询那些公司给我们开放

        // The second query runs only when otherPhone is set and the first query returned null or
        // an empty list.
        if (activity.otherPhone != null && (privatePersons == null || privatePersons.size() == 0)) {   //当联系人有其他电话的时候运行此方法
            privatePersons = MOAServiceImpl.getInstance().getPrivatePersonsNew(activity.otherPhone);  //通过下一个电话来得到那些公司给我们开放

            // A hit found through otherPhone also calls updateFriendIdix with "T" for the
            // contact's jid; a hit on the main phone does not.
            if (privatePersons != null && privatePersons.size() > 0) {  //更新idix
                ChatDatabaseHelper.getInstance(MOAApp.getMOAContext()).updateFriendIdix("T", activity.jid);
            }
        }

        // Null or empty results skip both the save and the broadcast, but the dialog below is
        // still dismissed.
        if (privatePersons != null && privatePersons.size() > 0) {  //存入本数据库并显示广播
            ChatDatabaseHelper.getInstance(MOAApp.getMOAContext()).saveLocalFriends(privatePersons);
            Intent i = new Intent();
            i.setAction(ActionConstants.BroadcastActions.ACTION_LOCAL_FRIENDS_UPDATED);
            MOAApp.getMOAContext().sendBroadcast(i);
        }
        activity.loadingDialog.dismiss();
    }
}
