/*
 * Wraps an Intent that both starts the image picker and carries its answer: a list of paths under
 * key_path_list and an original-size flag under key_original_size. The context constructor targets
 * MultiImagePickerActivity, while the Intent constructor wraps a result intent so it can be read.
 */
package com.belrazo.binder.multiimagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class PickerIntent {
    public static final String TAG = PickerIntent.class.getSimpleName();
    private Intent intent;

    public PickerIntent(final Context packageContext, final Class<?> cls) {
        this.intent = new Intent(packageContext, cls);
    }

    public PickerIntent(final Intent intent) {
        this.intent = intent;
    }

    public PickerIntent(final Context packageContext) {
        this(packageContext, MultiImagePickerActivity.class);
    }

    public Intent getIntent() {
        return intent;
    }

    public void setPaths(final ArrayList<String> path) {
        intent.putStringArrayListExtra("key_path_list", path);
    }

    /**
     * Null when no paths were set.
     */
    public ArrayList<String> getPaths() {
        return intent.getStringArrayListExtra("key_path_list");
    }

    /**
     * False when the flag was never set.
     */
    public boolean isOriginalSize() {
        return intent.getBooleanExtra("key_original_size", false);
    }

    public void setOriginalSize(final boolean originalSize) {
        intent.putExtra("key_original_size", originalSize);
    }

    public void launch(final Activity activity, final int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A null fragment starts nothing.
     */
    public void launch(Fragment fragment, int requestCode) {
        if (null != fragment) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
