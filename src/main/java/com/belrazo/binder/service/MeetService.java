/*
 * Runs in the foreground while a meeting is in progress, with a notification that opens
 * LiveMeetActivity, and stops itself when it receives the END_MEET action.
 */
package com.belrazo.binder.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.util.Logger;

public class MeetService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("MeetService", "onCreate()");
        // send notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.mx_notification_small_icon);
        builder.setContentTitle(getString(R.string.mx_notification_title));

        builder.setContentText(getString(R.string.Meet_In_Progress));

        Intent intent = new Intent(this, LiveMeetActivity.class);
        intent.putExtra("meet_foreground_notification", true);
        // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent, so a tap always
        // carries the foreground-notification flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        super.startForeground(-1001, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so it is checked before its
        // action is read.
        if (intent != null && "belrazo.intent.action.END_MEET".equals(intent.getAction())) {
            super.stopSelf();
        }
        // The base class's default start mode is returned whatever the action was.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
