package com.belrazo.media;

/**
 * Binds Messages.BoardMemberType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class BoardMemberTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.BoardMemberType> {
    public Messages.BoardMemberType findValueByNumber(int number) {
        return Messages.BoardMemberType.valueOf(number);
    }
}
