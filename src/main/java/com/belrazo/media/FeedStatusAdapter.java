package com.belrazo.media;

/**
 * Binds Messages.FeedStatus to the protobuf enum map (Internal.EnumLiteMap).
 */
final class FeedStatusAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.FeedStatus> {
    public Messages.FeedStatus findValueByNumber(int number) {
        return Messages.FeedStatus.valueOf(number);
    }
}
