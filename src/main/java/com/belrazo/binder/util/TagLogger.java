package com.belrazo.binder.util;

import android.util.Log;

/**
 * A logging class that wraps {@link Log} to provide a consistent tag.
 */
public class TagLogger {

    /**
     * The level is static, so setLogLevel affects every TagLogger instance at once.
     */
    private static int logLevel = Log.DEBUG;

    /* member variables */
    private String tag = "BinderSDK";

    TagLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Set the current logging level. Logging statements with lower priority than this (see
     * {@link Log}) will be dropped.
     *
     * @param level minimum severity level to log
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private boolean isLoggable(int level) {
        return logLevel <= level;
    }

    public static TagLogger forClass(Class clazz) {
        String simpleName = clazz.getSimpleName();
        String tag = null;
        // Tags are capped because older Android versions reject log tags longer than 23
        // characters. Note that longer names are cut to 22 characters, not 23.
        if (simpleName == null || simpleName.length() <= 23) {
            tag = simpleName;
        } else {
            tag = simpleName.substring(0, 22);
        }
        return new TagLogger(tag);
    }

    /**
     * Log at error level.
     *
     * @param msg is the message to log
     */
    public void error(String msg) {
        if (msg == null) {
            return;
        }
        final String message = msg;
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, message);
        }
    }

    /**
     * Log at error level.
     *
     * @param msg is the message to log
     */
    public void errorWithThrowable(String msg, Throwable tr) {
        if (msg == null) {
            return;
        }
        final String message = msg;
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, message, tr);
        }
    }

    /**
     * Log at debug level.
     *
     * @param msg is the message to log
     */
    public void debug(String msg) {
        if (msg == null) {
            return;
        }
        final String message = msg;
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    /**
     * Log at warn level.
     *
     * @param msg is the message to log
     */
    public void warn(String msg) {
        if (msg == null) {
            return;
        }
        final String message = msg;
        if (isLoggable(Log.WARN)) {
            Log.w(tag, message);
        }
    }

    /**
     * Log at info level.
     *
     * @param msg is the message to log
     */
    public void info(String msg) {
        if (msg == null) {
            return;
        }
        final String message = msg;
        if (isLoggable(Log.INFO)) {
            Log.i(tag, message);
        }
    }

}
