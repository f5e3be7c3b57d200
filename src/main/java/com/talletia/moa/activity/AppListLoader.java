/*
 * Builds the current user's app list for SysDisplayActivity1. run fetches the user's apps through
 * AppInfoDao, then sets each app's open flag from the AppInfoShowDao map, which is keyed by app
 * id, and returns the list. loadedCallback casts that result to an ArrayList, stores it on the
 * activity and passes it to the activity's adapter.
 */
package com.talletia.moa.activity;

import android.util.Log;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.dao.AppInfoDao;
import com.talletia.moa.dao.AppInfoShowDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.app.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AppListLoader implements ResultTask {

    @Override
    public void loadedCallback(Object result) {
        // A null result leaves the activity's current list and adapter untouched.
        if (result != null){
            activity.appList = (ArrayList<AppInfo>) result;
            activity.adapter.setApps(activity.appList);
        }
    }

    @Override
    public Object run() {
        String userId = UserInfo.getInstance().getUserId();
        List<AppInfo> appList = AppInfoDao.getAppListByUser(userId);
        Log.d("wpp", "SysDisplayActivity1/ initData() appList.size()11111 = " + appList.size());
        Map<String, Integer> openMap = AppInfoShowDao.getOpenMap(userId);

        if (appList != null) {
            for (AppInfo info : appList) {
                if (openMap.containsKey(info.getAppId())) {
                    // The Integer from the map is turned into its decimal text, so a stored 1
                    // becomes "1". Apps with no entry in the map keep the open value they already
                    // had.
                    info.setIsOpen("" + openMap.get(info.getAppId()).intValue());
                }
            }
        }
        Log.d("wpp", "SysDisplayActivity1/ initData() appList.size()22222 = " + appList.size());
        return appList;
    }

    AppListLoader(SysDisplayActivity1 parent) {
        activity = parent;
    }

    final SysDisplayActivity1 activity;

}
