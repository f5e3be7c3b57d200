package com.belrazo.media;

/**
 * Binds Messages.SessionType to the a_2 adapter interface, with an empty body.
 */
final class SessionTypeAdapter implements com.e.a.h.a_2<Messages.SessionType> {}
