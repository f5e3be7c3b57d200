package com.belrazo.media;

/**
 * Binds Messages.ResourceType to the protobuf enum map (Internal.EnumLiteMap).
 */
final class ResourceTypeAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.ResourceType> {
    public Messages.ResourceType findValueByNumber(int number) {
        return Messages.ResourceType.valueOf(number);
    }
}
