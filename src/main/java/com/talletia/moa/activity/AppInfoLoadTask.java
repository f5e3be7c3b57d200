/*
 * Loads the current user's app list in run(), from the local AppInfoDao or from the remote service
 * depending on loadFromDb, removes apps the user's open map marks with 0, and returns the list.
 * loadedCallback then hands the list to the activity's grid. The same flag decides whether the
 * progress dialog is dismissed and a success toast is shown, so only non-database loads give that
 * feedback.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.dao.AppInfoDao;
import com.talletia.moa.dao.AppInfoShowDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.AppLogger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AppInfoLoadTask implements ResultTask {
	final AppInfoListActivity activity;
	final boolean loadFromDb;

	AppInfoLoadTask(AppInfoListActivity activity, boolean loadFromDb) {
		this.activity = activity;
		this.loadFromDb = loadFromDb;
	}

	@Override
	public Object run() {
		AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("wpp",
				"AppInfoListActivity/ loadData() isLoadDB = " + loadFromDb);
		List<AppInfo> infoList;
		if (loadFromDb) {
			infoList = AppInfoDao.getAppListByUser(UserInfo.getInstance()
					.getUserId());
		} else {
			infoList = MOAServiceImpl.getInstance().getAppInfoList();
		}
		AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("wpp",
				"AppInfoListActivity/ loadData()  before filter, infoList.size() = "
						+ infoList.size());
		Map<String, Integer> map = AppInfoShowDao.getOpenMap(UserInfo
				.getInstance().getUserId());
		// Filters the list in place, so the size logged next is the count actually returned.
		filterHidden(infoList, map);
		AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("wpp",
				"AppInfoListActivity/ loadData()  after filter, infoList.size() = "
						+ infoList.size());
		return infoList;
	}

	private void filterHidden(List<AppInfo> infoList,
			Map<String, Integer> visibleMap) {
		if (visibleMap == null || infoList == null) {
			return;
		}
		for (int i = 0; i < infoList.size(); i++) {
			AppInfo info = infoList.get(i);
			String key = info.getAppId();
			// Apps whose id is missing from the map stay in the list; only an explicit 0 hides
			// one.
			if (visibleMap.containsKey(key)) {
				int value = visibleMap.get(key);
				if (value == 0) {
					infoList.remove(i);
					// Stepping back after a removal rechecks the element that shifted into slot i.
					// For [a, b, c] with a hidden, a is removed and i becomes -1, then 0, so b is
					// still examined.
					i--;
				}
			}
		}
	}

	@Override
	public void loadedCallback(Object result) {
		if (!loadFromDb) {
			activity.dismissDialog();
		}
		// The cast needs the list returned by run() to be an ArrayList.
		ArrayList<AppInfo> infoList = (ArrayList<AppInfo>) result;
		activity.fillAppGrid(infoList);
		if (!loadFromDb) {
			activity.showToast(activity.getString(R.string.toast_update_success));
		}
	}
}
