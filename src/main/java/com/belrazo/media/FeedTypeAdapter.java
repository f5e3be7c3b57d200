package com.belrazo.media;

/**
 * Binds Messages.FeedType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class FeedTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.FeedType> {
    public Messages.FeedType findValueByNumber(int number) {
        return Messages.FeedType.valueOf(number);
    }
}
