package com.belrazo.media;

/**
 * Binds Messages.RequestType to the a_2 adapter interface, with an empty body.
 */
final class RequestTypeAdapter implements com.e.a.h.a_2<Messages.RequestType> {}
