/*
 * Static wrappers over android.util.Log that fill in the tag "Belrazo" when none is given. The
 * debug methods write nothing and return 0, while the error, info, verbose and warning methods
 * forward to Log and return its result.
 */
package com.belrazo.binder.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Logger {

    // debug output is disabled
    public static int logDebug(String tag, String msg) {
        return 0;
    }

    /**
     * Uses the default tag "Belrazo"; like the tagged form it writes nothing.
     */
    public static int logDebug(String msg) {
        return logDebug("Belrazo", msg);
    }

    // debug output is disabled
    public static int logDebugWithThrowable(String tag, String msg, Throwable tr) {
        return 0;
    }

    public static int logError(String tag, String msg) {
        try {
            // Round-trips the text through UTF-8 bytes and back; a null msg throws
            // NullPointerException here, which the catch below does not handle.
            String log = new String(msg.getBytes("UTF-8"), "UTF-8");
            return Log.e(tag, log);
        } catch (UnsupportedEncodingException e) {
            // fall back to the raw message
        }
        return Log.e(tag, msg);
    }

    /**
     * Logs at error level under the default tag "Belrazo".
     */
    public static int logError(String msg) {
        return logError("Belrazo", msg);
    }

    public static int logErrorWithThrowable(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    public static int logInfo(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int logVerbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int logWarning(String tag, String msg) {
        return Log.w(tag, msg);
    }
}
