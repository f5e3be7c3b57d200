package com.belrazo.media;

/**
 * Binds Messages.NotificationLevel to the protobuf enum map (Internal.EnumLiteMap).
 */
final class NotificationLevelAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.NotificationLevel> {
    public Messages.NotificationLevel findValueByNumber(int number) {
        return Messages.NotificationLevel.valueOf(number);
    }
}
