package com.belrazo.binder.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Long toasts from a string or a string resource.
 */
public class ToastUtils {
    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showLongToastResId(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
