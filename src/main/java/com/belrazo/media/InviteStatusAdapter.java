package com.belrazo.media;

/**
 * Binds Messages.InviteStatus to the protobuf enum map (Internal.EnumLiteMap).
 */
final class InviteStatusAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.InviteStatus> {
    public Messages.InviteStatus findValueByNumber(int number) {
        return Messages.InviteStatus.valueOf(number);
    }
}
