package com.belrazo.media;

/**
 * Binds Messages.PageType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class PageTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.PageType> {
    public Messages.PageType findValueByNumber(int number) {
        return Messages.PageType.valueOf(number);
    }
}
