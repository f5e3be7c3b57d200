package com.belrazo.binder.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;

import java.io.File;
import java.net.URI;

public class OpenInHelper {

    public static void handleViewIntent(Context context, Intent intent) {
        if (isViewAction(intent)) {
            Uri uri = intent.getData();
            Logger.logDebug("MXOpenInHelper", "execute(), uri = " + uri);

            // Data with any other scheme, or no data at all, is ignored without feedback.
            if (uri != null && uri.toString().startsWith("file://")) {
                // the incoming uri may be malformed
                URI u = null;
                try {
                    u = URI.create(uri.toString());
                } catch (IllegalArgumentException ex) {
                    Logger.logErrorWithThrowable("MXOpenInHelper", "execute()", ex);
                    ActivityUtils.showLongToastResId(context, R.string.Failed_to_convert_uploaded_file_to_pages);
                    return;
                }

                File file = new File(u.getPath());
                Logger.logDebug("MXOpenInHelper", "execute(), file path: " + file.toString());

                FileHandler.processIntent(context, intent);
            }
        }
    }

    private static boolean isViewAction(Intent intent) {
        // Returns false for a null intent or for any action other than ACTION_VIEW.
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
    }
}
