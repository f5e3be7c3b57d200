/*
 * Process-wide holder of the ringing state and of the binder tied to an incoming call, created
 * lazily as a singleton. The ringing itself runs in RingService, which receives "start_ring" and
 * "stop_ring" actions. The ringing flag is set from outside through setRinging.
 */
package com.belrazo.binder.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.service.RingService;

public class RingController {

    private boolean ringing;
    private Handler handler = new Handler();
    private BoardItem currentBinder;

    volatile static RingController instance = null;

    private RingController() {
    }


    /**
     * Double-checked locking: because the field is volatile, a thread that sees a non-null
     * instance can skip the lock.
     */
    public static RingController getInstance() {
        if (instance == null) {
            synchronized (RingController.class) {
                if (instance == null) {
                    instance = new RingController();
                }
            }
        }
        return instance;
    }

    public static void joinLiveMeet(Context context) {
        // Does nothing until the singleton exists. The callback clears the held binder whether or
        // not the join succeeds.
        if (instance != null) {
            MeetManager.getInstance().joinScheduledCall(instance.getBinder(), new MeetJoinCallback(context));
        }
    }

    public void startRing(Context ctx) {
        if (!isRinging()) {
            Intent intent = new Intent(ctx, RingService.class);
            intent.setAction("start_ring");
            ctx.startService(intent);
        }
    }

    public boolean isRinging() {
        return ringing;
    }

    public void setRinging(boolean ringing) {
        this.ringing = ringing;
    }

    public BoardItem getBinder() {
        return currentBinder;
    }

    public void setBinder(BoardItem binder) {
        // Keeps the first binder until clearBinder runs, and later calls are ignored. A second
        // incoming call therefore does not replace the first.
        if (currentBinder == null) {
            this.currentBinder = binder;
        }
    }

    public void stopRing(Context context, BoardItem binder) {
        // A stop request is sent only while ringing, and only when a context and both binders are
        // present.
        if (ringing) {
            if (context != null) {
                if (currentBinder != null && binder != null) {
                    // Stops only when the binder matches the ringing one by session key, so a
                    // different call cannot stop this ring.
                    if (TextUtils.equals(currentBinder.getSessionKey(), binder.getSessionKey())) {
                        Intent intent = new Intent(context, RingService.class);
                        intent.setAction("stop_ring");
                        context.startService(intent);
                    }
                }
            }
        }
    }

    public void clearBinder() {
        this.currentBinder = null;
    }
}
