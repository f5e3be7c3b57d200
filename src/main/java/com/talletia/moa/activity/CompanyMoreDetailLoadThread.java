/*
 * Fetches the enterprise address-book entry for the employee named by the intent's jid and posts
 * it to the activity's handler. The reply text goes in obj and a code goes in what: 3 for a blank
 * reply, -1 for other text, and for an all-digit reply its last digit minus one.
 */
package com.talletia.moa.activity;

import android.os.Message;

import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;

import org.jivesoftware.smack.util.StringUtils;

class CompanyMoreDetailLoadThread extends Thread {
    final CompanyMoreDetailActivity activity;
    CompanyMoreDetailLoadThread(CompanyMoreDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // parseName keeps the part of the JID before the @, and that part is used as the employee
        // id.
        String empId = StringUtils.parseName(activity.getIntent().getStringExtra("jid"));
        Message msg = new Message();
        String data = MOAServiceImpl.getInstance().getEnterpriseAddressBook("byemployeeid", empId, UserInfo
                .getInstance().getUserId(), UserInfo.getInstance().getToken(), 0);
        msg.obj = data;
        if (BaseUtil.isBlankStr(data)) {
            msg.what = 3;
        } else if (data.matches("^\\d+$")) {
            // Example: reply "5" gives what 4 and reply "1" gives 0. A reply of "4" gives 3, the
            // same code as an empty reply.
            msg.what = data.charAt(data.length()-1) - '1';
        } else {
            msg.what = -1;
        }
        activity.handler.sendMessage(msg);
    }
}
