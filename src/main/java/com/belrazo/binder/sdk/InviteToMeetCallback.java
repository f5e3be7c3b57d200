package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Callback for an invite to a meet.
 */
public interface InviteToMeetCallback {
    /**
     * Callback when invite to meet in progress
     * @param meetId The invited meet's id
     * @param operationId the id of this operation
     * @param options The extra options
     */
    void onInviteToMeet(String operationId, String meetId, Bundle options);
}
