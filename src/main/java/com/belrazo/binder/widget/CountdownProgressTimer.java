package com.belrazo.binder.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;

/**
 * A count down shown in a progress dialog: the dialog counts the seconds left and closes at the end.
 */
public class CountdownProgressTimer extends CountDownTimer {
    private final ProgressDialog dialog;

    public CountdownProgressTimer(Context context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage(String.valueOf(millisInFuture / 1000));
        dialog.show();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        dialog.setMessage(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
