package com.belrazo.media;

/**
 * Binds Messages.UserRole to the protobuf enum map (Internal.EnumLiteMap).
 */
final class UserRoleAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.UserRole> {
    public Messages.UserRole findValueByNumber(int number) {
        return Messages.UserRole.valueOf(number);
    }
}
