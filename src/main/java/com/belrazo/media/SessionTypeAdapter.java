package com.belrazo.media;

/**
 * Binds Messages.SessionType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class SessionTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.SessionType> {
    public Messages.SessionType findValueByNumber(int number) {
        return Messages.SessionType.valueOf(number);
    }
}
