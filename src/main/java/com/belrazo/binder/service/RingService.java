/*
 * Shows an incoming-call overlay and plays a looping ringtone. onCreate subscribes a
 * RingCallListener to the live session of RingController's binder, prepares the player, adds a
 * ringing dialog as a system overlay window and arms a one-minute timeout. A later start_ring
 * intent fills in the caller's name and avatar. Accept, decline, the timeout and a stop_ring
 * intent all end in stopSelf, after which onDestroy clears RingController's binder and ringing
 * flag and tears down the session, window and player.
 */
package com.belrazo.binder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.conversation.RingController;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.LiveShareSession;
import com.belrazo.binder.board.MeetingSession;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.RoundedImageView;

import java.net.URI;

public class RingService extends Service implements
        View.OnClickListener {
    private MediaPlayer player = null;
    private Handler handler = new Handler();
    private WindowManager windowManager;
    private View rootView;
    private TextView callerNameView;
    private RoundedImageView avatarView;
    private WindowManager.LayoutParams layoutParams;
    private MeetingSession callManager = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a restarted service can receive, is only logged.
        if (intent == null) {
            Logger.logError("RingService", "onStartCommand(), intent is null");
            return super.onStartCommand(intent, flags, startId);
        }
        final String action = intent.getAction();
        if ("start_ring".equals(action)) {
            // The ringing flag is set before the checks below, so it stays true even when there is
            // no binder or owner to show.
            RingController.getInstance().setRinging(true);
            BoardItem binder = RingController.getInstance().getBinder();
            if (binder == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            BoardUserProfile caller = binder.getOwner();
            if (caller == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            if (callerNameView != null) {
                // An empty name hides the label rather than showing empty text.
                if (TextUtils.isEmpty(caller.getFullName())) {
                    callerNameView.setVisibility(View.GONE);
                } else {
                    callerNameView.setText(caller.getFullName());
                    callerNameView.setVisibility(View.VISIBLE);
                }
            }
            if (avatarView != null) {
                URI profileUri = caller.getUserProfileLargeUri();
                // Without a large profile URI the bundled default avatar is shown; otherwise the
                // image is loaded from the URI's path.
                if (profileUri == null) {
                    avatarView.setImageResource(R.drawable.user_default_avatar2);
                } else {
                    ImageLoader.displayImage(avatarView, profileUri.getPath());
                }
            }
        } else if ("stop_ring".equals(action)) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callManager = new LiveShareSession(ApplicationDelegate.getSdk());
        // RingController must already hold a binder when the service is created, because its
        // session key is read here with no null check.
        callManager.subscribe(new RingCallListener(this),
                RingController.getInstance().getBinder().getSessionKey());
        // MediaPlayer.create returns null when the sound cannot be prepared, so each later use of
        // player is guarded.
        player = MediaPlayer.create(this, R.raw.meetcalling);
        if (player != null) {
            player.setLooping(true);
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final LayoutInflater inflater = (LayoutInflater) super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dialog_ringing, null);
        callerNameView = (TextView)rootView.findViewById(R.id.tv_caller_name);
        Button decline = (Button)rootView.findViewById(R.id.btn_decline);
        decline.setOnClickListener(this);
        Button accept = (Button)rootView.findViewById(R.id.btn_accept);
        accept.setOnClickListener(this);
        avatarView = (RoundedImageView)rootView.findViewById(R.id.iv_avatar);
        // Tablets get a wrap-content dialog that dims what lies behind it, while phones get a
        // full-screen window. Both wake the screen, show over the lock screen and stay
        // unfocusable, so key input goes to the window below while touches on the buttons still
        // work.
        layoutParams = new WindowManager.LayoutParams(
                UiUtils.isTablet(this) ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT,
                UiUtils.isTablet(this) ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                UiUtils.isTablet(this)
                        ? WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                        : WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        // Phones lock the overlay to portrait, following the sensor between its two portrait
        // orientations.
        if (UiUtils.isPhone(this))
        {
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        windowManager.addView(rootView, layoutParams);
        if (player != null && !player.isPlaying()) {
            player.start();
        }

        // stop ringing after one minute without an answer
        handler.postDelayed(new RingTimeoutTask(this), 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RingController.getInstance().clearBinder();
        RingController.getInstance().setRinging(false);
        if (callManager != null) {
            callManager.cleanup();
        }

        if (rootView != null)
        {
            // The overlay added in onCreate must be removed here, or the window would outlive the
            // service.
            windowManager.removeView(rootView);
        }
        if (player != null) {
            player.release();
            player = null ;
        }
        ViewRecycler.releaseViews(avatarView);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_accept) {
            accept();
        } else if (id == R.id.btn_decline) {
            decline();
        }
    }

    /**
     * Package-visible so RingTimeoutTask can end the ring the same way the decline button does.
     */
    final void decline() {
        this.stopSelf();
    }

    private void accept() {
        // stopSelf only asks for the stop. onDestroy, which clears RingController's binder, runs
        // after this click handler returns, so joinLiveMeet is called before that cleanup.
        this.stopSelf();
        RingController.joinLiveMeet(this);
    }

}
