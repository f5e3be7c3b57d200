/*
 * Opens the URL of one AppInfo entry through the owning list activity when the view this listener
 * is attached to is clicked.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.model.app.AppInfo;

class AppInfoClickListener implements View.OnClickListener {
    final AppInfoListActivity activity;
    final AppInfo appInfo;

    AppInfoClickListener(AppInfoListActivity activity, AppInfo info) {
        this.activity = activity;
        appInfo = info;
    }

    @Override
    public void onClick(View view) {
        activity.openUrl(appInfo.getAppUrl());
    }
}
