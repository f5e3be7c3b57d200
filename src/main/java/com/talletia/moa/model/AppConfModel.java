package com.talletia.moa.model;

import com.talletia.moa.util.BaseUtil;

/**
 * One entry of the app list read from the assets (appId=appName); show is whether the user keeps it on the list.
 */
public class AppConfModel {

	private String appId;
	private String appName;
	private boolean show;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/** The app's icon (a drawable id), 0 for an app that has none. */
	public int getIcon() {
		Integer icon = BaseUtil.appIconResIds.get(appId);
		return icon == null ? 0 : icon.intValue();
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

}
