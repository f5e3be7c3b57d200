package com.belrazo.media;

/**
 * Binds Messages.ResponseCode to the a_2 adapter interface, with an empty body.
 */
final class ResponseCodeAdapter implements com.e.a.h.a_2<Messages.ResponseCode> {}
