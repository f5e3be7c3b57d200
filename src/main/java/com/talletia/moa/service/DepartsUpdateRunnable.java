/*
 * Background job that fetches department updates for tableTime, using the current user's company
 * id and token. Non-blank JSON goes to the service's parseData.
 */
package com.talletia.moa.service;

import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;

import org.json.JSONException;

class DepartsUpdateRunnable implements Runnable {
    final MOAServiceImpl service;
    final String tableTime;

    DepartsUpdateRunnable(MOAServiceImpl service, String tableTime) {
        this.service = service;
        this.tableTime = tableTime;
    }

    @Override
    public void run() {
        // The fetch goes through the MOAServiceImpl singleton, not the service field; parse errors
        // are only printed.
        String json = MOAServiceImpl.getInstance().getUpdateDeparts(tableTime, UserInfo.getInstance().getCompanyid(), UserInfo.getInstance().getToken());
        if(!BaseUtil.isBlankStr(json)) {
            try {
                service.parseData(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
