package com.belrazo.binder.capture;

/**
 * Binds DsDataType to protobuf's enum map (Internal.EnumLiteMap): wire number to constant.
 */
class DsDataTypeMapper implements com.google.protobuf.Internal.EnumLiteMap<DsProto.DsDataType> {
    public DsProto.DsDataType findValueByNumber(int number) {
        return DsProto.DsDataType.forNumber(number);
    }
}
