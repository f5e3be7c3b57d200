package com.belrazo.media;

/**
 * Binds Messages.RosterType to the a_2 adapter interface, with an empty body.
 */
final class RosterTypeAdapter implements com.e.a.h.a_2<Messages.RosterType> {}
