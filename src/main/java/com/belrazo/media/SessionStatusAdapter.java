package com.belrazo.media;

/**
 * Binds Messages.SessionStatus to the protobuf enum map (Internal.EnumLiteMap).
 */
final class SessionStatusAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.SessionStatus> {
    public Messages.SessionStatus findValueByNumber(int number) {
        return Messages.SessionStatus.valueOf(number);
    }
}
