package com.belrazo.media;

/**
 * Binds Messages.ResponseDetail to the protobuf enum map (Internal.EnumLiteMap).
 */
final class ResponseDetailAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.ResponseDetail> {
    public Messages.ResponseDetail findValueByNumber(int number) {
        return Messages.ResponseDetail.valueOf(number);
    }
}
