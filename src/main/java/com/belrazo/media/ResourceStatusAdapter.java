package com.belrazo.media;

/**
 * Binds Messages.ResourceStatus to the protobuf enum map (Internal.EnumLiteMap).
 */
final class ResourceStatusAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.ResourceStatus> {
    public Messages.ResourceStatus findValueByNumber(int number) {
        return Messages.ResourceStatus.valueOf(number);
    }
}
