package com.belrazo.media;

/**
 * Binds the nested SerializableMessage.ObjectKind to the protobuf enum map (Internal.EnumLiteMap).
 */
final class ObjectKindAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.SerializableMessage.ObjectKind> {
    public Messages.SerializableMessage.ObjectKind findValueByNumber(int number) {
        return Messages.SerializableMessage.ObjectKind.valueOf(number);
    }
}
