package com.belrazo.media;

/**
 * Binds Messages.AccessType to the a_2 adapter interface, with an empty body.
 */
final class AccessTypeAdapter implements com.e.a.h.a_2<Messages.AccessType> {}
