/*
 * Turns a string or URL into an Android Uri, passing null through as null.
 */
package com.belrazo.binder.util;

import android.net.Uri;

import java.net.URL;

public class UriUtil {
    public static Uri parse(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }

    public static Uri parse(URL uri) {
        return uri == null ? null : Uri.parse(uri.toString());
    }

}
