package com.belrazo.binder.capture;

/**
 * Binds CacheType to the generic a_2 interface.
 */
class CacheTypeMapper implements com.e.a.h.a_2<DsProtocol.CacheType> {
}
