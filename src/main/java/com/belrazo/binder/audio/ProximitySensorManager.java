/*
 * Lazily created singleton that, between start and stop, registers a proximity listener, holds a
 * proximity screen-off wake lock and listens for headset-plug broadcasts. start records whether
 * the speakerphone was on so that stop can restore it, and stop reverses each of these steps. All
 * system services come from the application context; if that context is missing, start does
 * nothing.
 */
package com.belrazo.binder.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import com.belrazo.binder.ApplicationDelegate;

/**
 * Process-wide singleton over the application context: during a call it keeps the screen off
 * while the phone is held to the ear and follows the headset plug.
 */
public class ProximitySensorManager {

    private Context context;
    private static ProximitySensorManager instance;
    /**
     * Gate the wake lock and the headset receiver in start; both default to true.
     */
    private boolean acquireWakeLock = true;
    private boolean listenHeadset = true;
    private boolean proximityEnabled;
    private boolean forceProximity;
    private boolean paused = false;
    private boolean routeActive = false;
    private boolean keepScreenOn;
    /**
     * Speakerphone state captured in start and written back in stop.
     */
    private boolean speakerphoneWasOn = false;
    private SensorManager sensorManager;
    private AudioManager audioManager;
    private SensorEventListener proximityListener;
    private BroadcastReceiver headsetReceiver;
    private WakeLock wakeLock;

    private ProximitySensorManager() {
        context = ApplicationDelegate.getContext();
        if (context != null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The wake lock exists only where the proximity screen-off level is supported;
            // elsewhere wakeLock stays null and every wake-lock step is skipped.
            if (powerManager != null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "belrazo:proximity");
            }
        }
    }

    public static ProximitySensorManager getInstance() {

        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two racing threads from both constructing it.
        if (instance == null) {
            synchronized (ProximitySensorManager.class) {
                if (instance == null) {
                    instance = new ProximitySensorManager();
                }
            }
        }
        return instance;
    }

    public SensorEventListener getProximityListener() {
        return proximityListener;
    }

    public BroadcastReceiver getHeadsetReceiver() {
        return headsetReceiver;
    }

    public void setHeadsetReceiver(BroadcastReceiver headsetReceiver) {
        this.headsetReceiver = headsetReceiver;
    }

    public void setProximityEnabled(boolean proximityEnabled) {
        this.proximityEnabled = proximityEnabled;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    /**
     * Returns false without calling the platform when there is no sensor manager or proximity is
     * neither enabled nor forced; otherwise returns the result of registerListener.
     */
    public boolean registerProximity() {
        boolean success = false;
        if (sensorManager != null && (proximityEnabled || forceProximity)) {
            Log.d("SensorProximity", "registered proximity listener");
            success = sensorManager.registerListener(getProximityListener(),
                    sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                    SensorManager.SENSOR_DELAY_FASTEST);
        }
        return success;
    }

    public void unregisterProximity() {
        Log.d("SensorProximity", "unregistered proximity listener");
        // Skipped when no listener is set; any exception from the sensor manager is printed and
        // swallowed.
        if (getProximityListener() != null) {
            try {
                sensorManager.unregisterListener(getProximityListener());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void start() {
        if (context != null) {
            // Must precede registerProximity, which checks this flag.
            setProximityEnabled(true);

            if (audioManager != null) {
                // Captured before the call changes anything, so stop restores the pre-call speaker
                // setting.
                speakerphoneWasOn = audioManager.isSpeakerphoneOn();
            }

            if (sensorManager != null) {
                boolean proxAvailable = registerProximity();
                if (!proxAvailable) {
                    Log.d("SensorProximity", "No proximity sensor available");
                }

                // The isHeld check keeps repeated start calls from taking a reference-counted lock
                // twice; it sits inside the sensor-manager branch, so no sensor service also means
                // no wake lock.
                if (acquireWakeLock && wakeLock != null && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            }

            if (listenHeadset) {
                // A new receiver instance is built on each start and replaces the stored one.
                setHeadsetReceiver(new MarkupHelper());
                // Listen to headset state changes:
                context.registerReceiver(getHeadsetReceiver(), new IntentFilter(
                        Intent.ACTION_HEADSET_PLUG));
            }
        }

    }

    public void stop() {
        // After this, registerProximity registers nothing unless proximity is forced or enabled
        // again.
        setProximityEnabled(false);
        unregisterProximity();
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(speakerphoneWasOn);
        }
        routeActive = false;

        // Released only when held, so stop without a prior acquire does not hit the under-locked
        // exception.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (getHeadsetReceiver() != null && context != null) {
            context.unregisterReceiver(getHeadsetReceiver());
        }
    }
}
