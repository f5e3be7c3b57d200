package com.belrazo.binder.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BelrazoSchemeFilter {
    public static void dispatchIfBelrazoScheme(Context context, Intent intent) {
        if (isBelrazoScheme(intent)) {
            BelrazoSchemeHandler.handleIntent(context, intent);
        }
    }

    /**
     * The scheme test ignores case, so "BELRAZO:" also matches. A null intent or URI returns false.
     */
    private static boolean isBelrazoScheme(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null)
                return "belrazo".equalsIgnoreCase(data.getScheme());
        }
        return false;
    }
}
