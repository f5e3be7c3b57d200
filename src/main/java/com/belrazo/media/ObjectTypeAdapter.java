package com.belrazo.media;

/**
 * Binds Messages.ObjectType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class ObjectTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.ObjectType> {
    public Messages.ObjectType findValueByNumber(int number) {
        return Messages.ObjectType.valueOf(number);
    }
}
