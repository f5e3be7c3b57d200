package com.belrazo.media;

/**
 * Binds Messages.BoardMemberType to the a_2 adapter interface, with an empty body.
 */
final class BoardMemberTypeAdapter implements com.e.a.h.a_2<Messages.BoardMemberType> {}
