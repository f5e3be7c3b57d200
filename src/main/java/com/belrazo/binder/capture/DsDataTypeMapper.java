package com.belrazo.binder.capture;

/**
 * Binds DsDataType to the generic a_2 interface.
 */
class DsDataTypeMapper implements com.e.a.h.a_2<DsProtocol.DsDataType> {
}
