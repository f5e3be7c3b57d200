/*
 * Dialog dismiss handler on the lock screen that forces a fresh login. It deletes the user's
 * gesture password, then resets the lock timer: it clears pending state, stops the timer, clears
 * its lock state and marks it unlocked. Only after that does it open the login screen.
 */
package com.talletia.moa.activity;

import android.content.DialogInterface;

import com.talletia.moa.dao.GesturePasswordDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.LockTimer;

class LockDismissListener implements DialogInterface.OnDismissListener {

    final LockActivity activity;

    LockDismissListener(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 删除该账号的密码，需要重新登录
        GesturePasswordDao.deleteGesturePassword(UserInfo.getInstance()
                .getUserId(), activity);
        LockTimer lockTimer = LockTimer.getInstance(activity);
        lockTimer.clearPending();
        lockTimer.stop("lockactivity>onPatternDetected");
        LockTimer.getInstance(activity).clearLockState();
        LockTimer.getInstance(activity).setLocked(false);
        activity.gotoLogin();
    }

}
