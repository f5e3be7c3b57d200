package com.belrazo.media;

/**
 * Binds Messages.UserStatus to the protobuf enum map (Internal.EnumLiteMap).
 */
final class UserStatusAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.UserStatus> {
    public Messages.UserStatus findValueByNumber(int number) {
        return Messages.UserStatus.valueOf(number);
    }
}
