package com.belrazo.media;

/**
 * Binds Messages.FolderType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class FolderTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.FolderType> {
    public Messages.FolderType findValueByNumber(int number) {
        return Messages.FolderType.valueOf(number);
    }
}
