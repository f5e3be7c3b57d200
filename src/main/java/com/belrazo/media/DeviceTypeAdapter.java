package com.belrazo.media;

/**
 * Binds Messages.DeviceType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class DeviceTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.DeviceType> {
    public Messages.DeviceType findValueByNumber(int number) {
        return Messages.DeviceType.valueOf(number);
    }
}
