/*
 * Keeps one process-wide instance holding a SharedPreferences handle and a single editor for the
 * "belrazo_cfg" file. Opening is retried by init, and by getString with its own context, whenever
 * either one is still null. Writes go through the shared editor and commit immediately.
 */
package com.belrazo.binder.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lazily created singleton over the "belrazo_cfg" private preferences file, opened once and held
 * with a single editor.
 */
public class Preferences {
    private static Preferences instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private Preferences(Context context) {
        init(context);
    }

    public void init(Context context) {
        try {
            if (prefs == null || editor == null) {
                prefs = context.getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
                editor = prefs.edit();
            }
        } catch (Exception e) {
            // preferences stay unset if they can't be opened
        }
    }

    /**
     * Only the first call builds the instance; later calls ignore their context.
     */
    public static Preferences getInstance(Context context) {
        if (null == instance) {
            instance = new Preferences(context);
        }
        return instance;
    }

    public String getString(Context context, String key, String defValue) {
        if (prefs == null || editor == null) {
            prefs = context.getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }

        String ret = defValue;
        if (prefs != null) {
            ret = prefs.getString(key, defValue);
        }
        return ret;
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        // commit writes to storage on the calling thread before it returns.
        editor.commit();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

}
