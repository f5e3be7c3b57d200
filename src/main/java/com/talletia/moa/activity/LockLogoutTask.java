/*
 * Runnable for logging out from the lock screen. Besides what the language-screen logout does, it
 * also removes the saved password and turns off the save-password preference. It then marks the
 * app as exiting, ends the connection login and stops the meeting service.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MeetService;
import com.talletia.moa.util.Preferences;

class LockLogoutTask implements Runnable {

    final LockActivity activity;

    LockLogoutTask(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Preferences.removeKey("loginPwd");
        Preferences.removeKey("savePwd");
        Preferences.putBoolean("isSavePwd", false);

        MOAApp.getMOAContext().setExit(true);
        MOAConnection.getInstance().unLogin();
        MeetService meetService = MeetService.getInstance();
        meetService.stop();

    }

}
