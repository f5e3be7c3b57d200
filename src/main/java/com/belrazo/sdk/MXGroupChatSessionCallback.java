package com.belrazo.sdk;

/**
 * Callback interface for GroupChat session.
 */
public interface MXGroupChatSessionCallback {
    /**
     * The callback function of GroupChat session created.
     *
     * @param newSession the new created GroupChat session
     */
    void onGroupChatSessionCreated(MXGroupChatSession newSession);

    /**
     * The callback function of GroupChat session deleted.
     *
     * @param deletedSession the deleted GroupChat session
     */
    void onGroupChatSessionDeleted(MXGroupChatSession deletedSession);

    /**
     * The callback function of GroupChat session updated.
     *
     * @param updatedSession the updated GroupChat session
     */
    void onGroupChatSessionUpdated(MXGroupChatSession updatedSession);
}
