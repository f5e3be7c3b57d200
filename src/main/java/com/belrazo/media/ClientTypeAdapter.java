package com.belrazo.media;

/**
 * Binds Messages.ClientType to the a_2 adapter interface, with an empty body.
 */
final class ClientTypeAdapter implements com.e.a.h.a_2<Messages.ClientType> {}
