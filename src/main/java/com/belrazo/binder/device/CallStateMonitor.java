package com.belrazo.binder.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belrazo.binder.ApplicationDelegate;

/**
 * Watches the phone's calls for one listener (the meet, which leaves its audio while the phone is
 * in a call): ringing, a call taken (off hook), a call being placed, and the phone idle again.
 */
public class CallStateMonitor {
    public interface CallStateListener {
        void onCallStateRinging();

        void onCallStateOffHook();

        void onOutgoingCall();

        void onCallStateIdle();
    }

    private static CallStateMonitor instance;

    private CallStateListener listener;
    private PhoneStateListener phoneListener;
    private BroadcastReceiver outgoingReceiver;

    public static synchronized CallStateMonitor getInstance() {
        if (instance == null) {
            instance = new CallStateMonitor();
        }
        return instance;
    }

    /** Replaces any earlier listener. */
    public synchronized void register(CallStateListener callStateListener) {
        unregister();
        Context context = ApplicationDelegate.getContext();
        if (context == null || callStateListener == null) {
            return;
        }
        listener = callStateListener;
        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                CallStateListener l = listener;
                if (l == null) {
                    return;
                }
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    l.onCallStateRinging();
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    l.onCallStateOffHook();
                } else {
                    l.onCallStateIdle();
                }
            }
        };
        outgoingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                CallStateListener l = listener;
                if (l != null) {
                    l.onOutgoingCall();
                }
            }
        };
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        context.registerReceiver(outgoingReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
    }

    public synchronized void unregister() {
        Context context = ApplicationDelegate.getContext();
        if (context != null) {
            if (phoneListener != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                }
            }
            if (outgoingReceiver != null) {
                context.unregisterReceiver(outgoingReceiver);
            }
        }
        phoneListener = null;
        outgoingReceiver = null;
        listener = null;
    }
}
