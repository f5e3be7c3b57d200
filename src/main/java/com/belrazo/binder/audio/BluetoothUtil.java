/*
 * Drives Bluetooth headset SCO audio and tracks its progress in a small state machine. startSco
 * and stopSco set a pending CONNECTING or DISCONNECTING state, restart a 5-second timeout on the
 * main-looper handler, and ask the platform to open or close the SCO link. The inner
 * BluetoothReceiver reacts to headset and SCO broadcasts by calling those methods and by
 * confirming the state as CONNECTED or DISCONNECTED. After audio connects, and after an ACL
 * disconnect, the receiver posts delayed tasks that call the RejoinListener. release stops SCO,
 * unregisters the receiver and closes the headset profile proxy.
 */
package com.belrazo.binder.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class BluetoothUtil {
    private static final String TAG = "BluetoothUtil";
    /**
     * Resolved from the application context when the instance is built, so ApplicationDelegate
     * must already hold a context at that point.
     */
    private AudioManager audioManager = (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
    private BluetoothHeadset headset;
    private BluetoothAdapter adapter;
    private BluetoothReceiver receiver;
    /**
     * Set by the first startSco that finds a connected device and reused by later calls; release
     * does not clear it.
     */
    private BluetoothDevice device;
    /**
     * Bound to the main looper, so timeouts and every rejoin task run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothScoState state;
    private Runnable stateTimeoutTask;
    /**
     * Package-private so the rejoin tasks can reach it through receiver.owner.
     */
    RejoinListener listener;

    private enum BluetoothScoState {
        UNKNOWN,
        CONNECTING,
        DISCONNECTING,
        CONNECTED,
        DISCONNECTED,
    }

    public interface RejoinListener {
        void onRejoin();
    }

    /**
     * startSco and stopSco cancel before they schedule, so only one timeout for this Runnable is
     * pending at a time.
     */
    private void scheduleTimeout() {
        handler.postDelayed(stateTimeoutTask, 5000L);
    }

    private void cancelTimeout() {
        handler.removeCallbacks(stateTimeoutTask);
    }

    public void release() {
        Logger.logDebug(TAG, "deinitBluetoothAudio");
        // adapter serves as the set-up flag: a second release finds it null and does nothing.
        if (adapter != null) {
            cancelTimeout();
            // stopSco leaves the state at DISCONNECTING when it has no proxy or device, so
            // DISCONNECTED is set explicitly here.
            stopSco();
            state = BluetoothScoState.DISCONNECTED;

            // This has to come before receiver is cleared, because the very instance that was
            // registered must be passed.
            ApplicationDelegate.getContext().unregisterReceiver(receiver);
            receiver = null;

            adapter.closeProfileProxy(1, headset);
            headset = null;
            adapter = null;
        }
    }

    public void startSco() {
        Logger.logDebug(TAG, "startBluetoothSco");
        cancelTimeout();
        // The state changes before the headset check, so without a proxy startSco still leaves
        // CONNECTING with a timeout pending.
        state = BluetoothScoState.CONNECTING;
        scheduleTimeout();
        if (headset != null) {
            audioManager.setBluetoothScoOn(true);
            // Only the first connected device is taken; with none connected the cache stays null
            // and no SCO request is made.
            if (headset != null && device == null) {
                List<BluetoothDevice> devices = headset.getConnectedDevices();
                if (devices.size() > 0) {
                    device = devices.get(0);
                }
            }
            if (device == null) {
                Logger.logDebug(TAG, "No connected devices found.");
            } else {
                // Below API 18 the AudioManager call is used; from API 18 the hidden
                // startScoUsingVirtualVoiceCall is looked up on the proxy's class by reflection
                // and invoked with the cached device.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Logger.logDebug(TAG, "mAudioManager.startBluetoothSco");
                    audioManager.startBluetoothSco();
                } else {
                    try {
                        Logger.logDebug(TAG, "startScoUsingVirtualVoiceCall");
                        Method connect = headset.getClass().getDeclaredMethod("startScoUsingVirtualVoiceCall", BluetoothDevice.class);
                        Boolean result = (Boolean)connect.invoke(headset, device);
                        Logger.logDebug(TAG, "startScoUsingVirtualVoiceCall: " + result);
                    } catch (NoSuchMethodException e) {
                        Logger.logErrorWithThrowable(TAG, e.getMessage(), e);
                    } catch (InvocationTargetException e) {
                        Logger.logErrorWithThrowable(TAG, e.getMessage(), e);
                    } catch (IllegalAccessException e) {
                        Logger.logErrorWithThrowable(TAG, e.getMessage(), e);
                    }
                }

            }
        }
    }

    public void stopSco() {
        Logger.logDebug(TAG, "stopBluetoothSco");
        cancelTimeout();
        state = BluetoothScoState.DISCONNECTING;
        scheduleTimeout();
        // Unlike startSco, this needs both the proxy and a cached device before it does anything
        // beyond the state change.
        if (headset != null && device != null) {
            audioManager.setBluetoothScoOn(false);
            state = BluetoothScoState.DISCONNECTING;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Logger.logDebug(TAG, "mAudioManager.stopBluetoothSco");
                audioManager.stopBluetoothSco();
            } else {
                try {
                    Logger.logDebug(TAG, "stopScoUsingVirtualVoiceCall");
                    Method disconnect = headset.getClass().getDeclaredMethod("stopScoUsingVirtualVoiceCall", BluetoothDevice.class);
                    Boolean result = (Boolean) disconnect.invoke(headset, device);
                    Logger.logDebug(TAG, "result: " + result);
                    // Set as soon as the call returns without an exception, whatever Boolean it
                    // yields; below API 18 the state waits for the audio-state broadcast instead.
                    state = BluetoothScoState.DISCONNECTED;
                } catch (NoSuchMethodException e) {
                    Logger.logErrorWithThrowable(TAG, e.getMessage(), e);
                } catch (InvocationTargetException e) {
                    Logger.logErrorWithThrowable(TAG, e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    Logger.logErrorWithThrowable(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Every branch reaches BluetoothUtil through owner, which has to be set before any broadcast
     * arrives.
     */
    class BluetoothReceiver extends BroadcastReceiver {
        BluetoothUtil owner;

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(TAG, "BluetoothReceiver onReceive: intent = " + intent);
            String action = intent.getAction();

            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                // SCO-audio updates are logged, and a CONNECTED report also switches the
                // AudioManager SCO flag back on if it is off.
                int extraData = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (extraData == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    Logger.logDebug(TAG, "SCO SCO_AUDIO_STATE_CONNECTED");
                    Logger.logDebug(TAG, "isBluetoothScoOn: " + owner.audioManager.isBluetoothScoOn());
                    if (!owner.audioManager.isBluetoothScoOn()) {
                        owner.audioManager.setBluetoothScoOn(true);
                        Logger.logDebug(TAG, "isBluetoothScoOn: " + owner.audioManager.isBluetoothScoOn());
                    }
                    Logger.logDebug(TAG, "isBluetoothScoAvailableOffCall: " + owner.audioManager.isBluetoothScoAvailableOffCall());
                } else if (extraData == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    Logger.logDebug(TAG, "SCO SCO_AUDIO_STATE_DISCONNECTED");
                    Logger.logDebug(TAG, "isBluetoothScoOn: " + owner.audioManager.isBluetoothScoOn());
                    Logger.logDebug(TAG, "isBluetoothScoAvailableOffCall: " + owner.audioManager.isBluetoothScoAvailableOffCall());
                } else if (extraData == AudioManager.SCO_AUDIO_STATE_ERROR) {
                    Logger.logError(TAG, "SCO_AUDIO_STATE_ERROR");
                }
            }
            // Connected starts SCO and disconnected stops it; the connecting and disconnecting
            // states fall through both checks and are ignored.
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int extraData = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                Logger.logDebug(TAG, "BT Prev state = " + intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_DISCONNECTED));
                Logger.logDebug(TAG, "BT state = " + extraData);
                if (extraData == BluetoothHeadset.STATE_CONNECTED) {
                    Logger.logDebug(TAG, "BT STATE_CONNECTED");
                    owner.startSco();
                } else if (extraData == BluetoothHeadset.STATE_DISCONNECTED) {
                    Logger.logDebug(TAG, "BT STATE_DISCONNECTED");
                    owner.stopSco();
                }
            } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                // A missing extra counts as audio disconnected, and every value except
                // STATE_AUDIO_CONNECTED takes the else branch.
                int extraData = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                Logger.logDebug(TAG, "extraData = " + extraData);
                if (extraData == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    Logger.logDebug(TAG, "STATE_AUDIO_CONNECTED");
                    // Only a pending connect is confirmed; for example, an audio-connected event
                    // while DISCONNECTING leaves the state unchanged.
                    if (owner.state == BluetoothScoState.CONNECTING) {
                        owner.state = BluetoothScoState.CONNECTED;
                    } else {
                        Logger.logDebug(TAG, "Ignore state from " + owner.state);
                    }

                    // Both rejoin tasks are posted on each audio-connected event whatever the
                    // state, firing 10 s and 15 s later.
                    owner.handler.postDelayed(new ScoRejoinTask(this), 1000 * 10);
                    owner.handler.postDelayed(new ScoRejoinRetryTask(this), 1000 * 15);
                } else {
                    Logger.logDebug(TAG, "STATE_AUDIO_DISCONNECTED");
                    // Only a pending disconnect is confirmed; other states are logged and kept.
                    if (owner.state == BluetoothScoState.DISCONNECTING) {
                        owner.state = BluetoothScoState.DISCONNECTED;
                    } else {
                        Logger.logDebug(TAG, "Ignore state from " + owner.state);
                    }
                }
            }

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Logger.logDebug(TAG, "ACTION_ACL_CONNECTED");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {

                Logger.logDebug(TAG, "ACTION_ACL_DISCONNECTED");

                // Nothing is posted without a listener, and the task reads the listener again when
                // it runs 500 ms later.
                if (owner.listener != null) {
                    Logger.logDebug(TAG, "Rejoin the audio");
                    owner.handler.postDelayed(new AclRejoinTask(this), 500);
                }
            }
        }
    }
}
