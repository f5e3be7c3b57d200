package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Listener for the end of starting a meet.
 */
public interface OnStartMeetListener {
    /**
     * Called when start meet done .
     * @param operationId the id of this operation
     * @param errorMessage The error message
     * @param options The extra options
     */
    public void onStartMeetDone(String operationId, String errorMessage, Bundle options);
}
