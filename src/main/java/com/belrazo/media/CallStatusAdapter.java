package com.belrazo.media;

/**
 * Binds Messages.CallStatus to the protobuf enum map (Internal.EnumLiteMap).
 */
final class CallStatusAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.CallStatus> {
    public Messages.CallStatus findValueByNumber(int number) {
        return Messages.CallStatus.valueOf(number);
    }
}
