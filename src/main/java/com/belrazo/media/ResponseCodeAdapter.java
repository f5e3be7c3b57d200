package com.belrazo.media;

/**
 * Binds Messages.ResponseCode to the protobuf enum map (Internal.EnumLiteMap).
 */
final class ResponseCodeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.ResponseCode> {
    public Messages.ResponseCode findValueByNumber(int number) {
        return Messages.ResponseCode.valueOf(number);
    }
}
