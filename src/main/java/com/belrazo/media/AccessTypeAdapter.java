package com.belrazo.media;

/**
 * Binds Messages.AccessType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class AccessTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.AccessType> {
    public Messages.AccessType findValueByNumber(int number) {
        return Messages.AccessType.valueOf(number);
    }
}
