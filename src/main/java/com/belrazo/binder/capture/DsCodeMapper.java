package com.belrazo.binder.capture;

/**
 * Binds DsCode to the generic a_2 interface.
 */
class DsCodeMapper implements com.e.a.h.a_2<DsProtocol.DsCode> {
}
