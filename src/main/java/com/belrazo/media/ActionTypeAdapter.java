package com.belrazo.media;

/**
 * Binds Messages.ActionType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class ActionTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.ActionType> {
    public Messages.ActionType findValueByNumber(int number) {
        return Messages.ActionType.valueOf(number);
    }
}
