package com.belrazo.binder.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils2 {

    /**
     * Checks if a String is whitespace, empty ("") or null.
     * 
     * <pre>
     * StringUtils2.isBlank(null)      = true
     * StringUtils2.isBlank(&quot;&quot;)        = true
     * StringUtils2.isBlank(&quot; &quot;)       = true
     * StringUtils2.isBlank(&quot;bob&quot;)     = false
     * StringUtils2.isBlank(&quot;  bob  &quot;) = false
     * </pre>
     * 
     * @param str
     *            the String to check, may be null
     * @return <code>true</code> if the String is null, empty or whitespace
     */
    public static boolean isBlank(String str) {
        // trim only strips characters up to U+0020, so other Unicode spaces count as content.
        return (str == null || str.trim().length() == 0);
    }

    public static boolean isNotBlank(String str) {
       return !isBlank(str);
    }

    public static String nullToEmpty(String str) {
        // Whitespace-only input also becomes "".
        return isBlank(str) ? "" : str;
    }

    /**
     * Elapsed times under 1 second, negative ones (a future timestamp), and those of 24 hours or
     * more fall through to an absolute date.
     */
    public static String timeAgo(long timestamp) {
        long millis = System.currentTimeMillis() - timestamp;
        long second = millis / 1000;
        long minute = second / 60;
        long hour = minute / 60;

        if (second >= 1 && second < 60) {
            return String.valueOf(second) + " seconds ago";
        } else if (minute >= 1 && minute < 60) {
            return String.valueOf(minute) + " minutes ago";
        } else if (hour >= 1 && hour < 24) {
            return String.valueOf(hour) + " hours ago";
        } else {
            // The pattern "hh" gives a 12-hour clock with no AM/PM marker.
            return DateUtils2.format(timestamp, "yyyy-MM-dd hh:mm");
        }
    }

    /**
     * Apply <code>charsetName</code> URL encode to the specified <code>url</code>, and replace any
     * "+" (plus) with "%20". A blank <code>charsetName</code> means "utf-8".
     * 
     * @throws java.io.UnsupportedEncodingException
     */
    public static String urlEncode(String url, String charsetName)
            throws UnsupportedEncodingException {
        // Null or blank URLs are returned unchanged.
        if (!isBlank(url)) {
            charsetName = isBlank(charsetName) ? "utf-8" : charsetName;
            try {
                // Encoding the URL.
                url = URLEncoder.encode(url, charsetName);

                // Spaces become "%20" instead of "+".
                url = url.replaceAll("\\+", "%20");

            } catch (UnsupportedEncodingException e) {
                // Rethrows so callers see a charset the JVM does not support.
                throw e;
            }
        }
        return url;
    }
}
