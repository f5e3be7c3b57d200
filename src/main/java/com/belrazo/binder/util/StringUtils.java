package com.belrazo.binder.util;

/**
 * String checks.
 */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
