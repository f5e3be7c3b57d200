/*
 * Callbacks for the audio output route being lost or a wired headset being plugged in.
 */
package com.belrazo.binder.audio;

public interface AudioRouteListener {
    void onRouteDisconnected();

    void onRouteConnected();
}
