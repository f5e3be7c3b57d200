/*
 * Classifies error codes: every code except 10000 and 10001 counts as retryable.
 */
package com.belrazo.binder;

public class ErrorCodeUtil {
    public static boolean isRetryableErrorCode(int errorCode) {
        return errorCode != 10000 && errorCode != 10001;
    }
}
