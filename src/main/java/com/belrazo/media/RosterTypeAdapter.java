package com.belrazo.media;

/**
 * Binds Messages.RosterType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class RosterTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.RosterType> {
    public Messages.RosterType findValueByNumber(int number) {
        return Messages.RosterType.valueOf(number);
    }
}
