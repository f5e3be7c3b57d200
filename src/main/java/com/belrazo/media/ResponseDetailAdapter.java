package com.belrazo.media;

/**
 * Binds Messages.ResponseDetail to the a_2 adapter interface, with an empty body.
 */
final class ResponseDetailAdapter implements com.e.a.h.a_2<Messages.ResponseDetail> {}
