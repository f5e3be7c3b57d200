package com.belrazo.media;

/**
 * Binds Messages.CallStatus to the a_2 adapter interface, with an empty body.
 */
final class CallStatusAdapter implements com.e.a.h.a_2<Messages.CallStatus> {}
