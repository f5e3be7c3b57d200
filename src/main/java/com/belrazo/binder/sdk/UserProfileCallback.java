package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Set by the host app to show a user's profile itself instead of the SDK's profile screen.
 */
public interface UserProfileCallback {
    /**
     * @param userId the user's id (unique id) in the host app
     * @param bundle extra options, may be null
     */
    void openUserProfile(String userId, Bundle bundle);
}
