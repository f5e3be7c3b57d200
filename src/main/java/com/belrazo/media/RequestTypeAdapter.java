package com.belrazo.media;

/**
 * Binds Messages.RequestType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class RequestTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.RequestType> {
    public Messages.RequestType findValueByNumber(int number) {
        return Messages.RequestType.valueOf(number);
    }
}
