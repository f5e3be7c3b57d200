package com.belrazo.media;

/**
 * Binds Messages.TagType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class TagTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.TagType> {
    public Messages.TagType findValueByNumber(int number) {
        return Messages.TagType.valueOf(number);
    }
}
