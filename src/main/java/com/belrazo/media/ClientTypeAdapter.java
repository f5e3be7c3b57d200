package com.belrazo.media;

/**
 * Binds Messages.ClientType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class ClientTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.ClientType> {
    public Messages.ClientType findValueByNumber(int number) {
        return Messages.ClientType.valueOf(number);
    }
}
