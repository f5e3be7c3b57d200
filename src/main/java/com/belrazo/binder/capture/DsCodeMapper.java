package com.belrazo.binder.capture;

/**
 * Binds DsCode to protobuf's enum map (Internal.EnumLiteMap): wire number to constant.
 */
class DsCodeMapper implements com.google.protobuf.Internal.EnumLiteMap<DsProto.DsCode> {
    public DsProto.DsCode findValueByNumber(int number) {
        return DsProto.DsCode.forNumber(number);
    }
}
