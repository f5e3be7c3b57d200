package com.talletia.moa.model;

/**
 * 聊天成员.
 *
 */
public class ChatMember {

    /** ID. */
    private int photoId;

    /**
     * ChatMember.
     * @param i
     *            i
     */
    public ChatMember(int i) {
        // The value is stored but has no accessor in this class.
        photoId = i;
    }

}
