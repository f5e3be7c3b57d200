/*
 * Fetches the privacy list with the fixed name from MOAConnection and replaces the locally held
 * block list with it through BaseUtil. The outcome goes to BolckFriendsActivity's handler as a
 * message code.
 */
package com.talletia.moa.activity;

import android.os.Message;

import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.util.BaseUtil;

import java.util.List;

class BlockedListLoader implements Runnable {

    @Override
    public void run() {
        try {
            List<String> blockList = MOAConnection.getInstance().getPrivacyList("default_blocked_list_name_m");
            BaseUtil.replaceBlockList(blockList);
            Message msg = activity.handler.obtainMessage();
            // Code 0 means the list has entries and code 1 means it came back empty. Code 2, sent
            // from the catch block below, means the fetch or the replace threw.
            if (blockList.size() > 0) {
                msg.what = 0;
                msg.sendToTarget();
            } else {
                msg.what = 1;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = activity.handler.obtainMessage();
            msg.what = 2;
            msg.sendToTarget();
        }
    }

    BlockedListLoader(BolckFriendsActivity parent) {
        activity = parent;
    }

    final BolckFriendsActivity activity;

}
