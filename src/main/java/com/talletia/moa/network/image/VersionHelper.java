package com.talletia.moa.network.image;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version as the user sees it.
 */
public class VersionHelper {

    /** versionName of the installed package, "" when it can't be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
