package com.belrazo.binder.capture;

/**
 * Binds CacheType to protobuf's enum map (Internal.EnumLiteMap): wire number to constant.
 */
class CacheTypeMapper implements com.google.protobuf.Internal.EnumLiteMap<DsProto.CacheType> {
    public DsProto.CacheType findValueByNumber(int number) {
        return DsProto.CacheType.forNumber(number);
    }
}
