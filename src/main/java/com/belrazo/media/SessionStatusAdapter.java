package com.belrazo.media;

/**
 * Binds Messages.SessionStatus to the a_2 adapter interface, with an empty body.
 */
final class SessionStatusAdapter implements com.e.a.h.a_2<Messages.SessionStatus> {}
