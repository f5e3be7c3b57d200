package com.belrazo.media;

/**
 * Binds Messages.UserType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class UserTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.UserType> {
    public Messages.UserType findValueByNumber(int number) {
        return Messages.UserType.valueOf(number);
    }
}
