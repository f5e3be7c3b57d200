package com.belrazo.media;

/**
 * Binds Messages.RequestCategory to the protobuf enum map (Internal.EnumLiteMap).
 */
final class RequestCategoryAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.RequestCategory> {
    public Messages.RequestCategory findValueByNumber(int number) {
        return Messages.RequestCategory.valueOf(number);
    }
}
