/*
 * Runnable used by the language settings screen to log out. It removes the stored login password,
 * marks the app as exiting, ends the connection login and stops the meeting service singleton.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MeetService;
import com.talletia.moa.util.Preferences;

class LanguageLogoutTask implements Runnable {

    final LanguageSettingActivity activity;

    LanguageLogoutTask(LanguageSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Preferences.removeKey("loginPwd");
        MOAApp.getMOAContext().setExit(true);
        MOAConnection.getInstance().unLogin();
        MeetService meetService = MeetService.getInstance();
        meetService.stop();
    }
}
