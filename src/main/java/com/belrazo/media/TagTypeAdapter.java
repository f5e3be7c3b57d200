package com.belrazo.media;

/**
 * Binds Messages.TagType to the a_2 adapter interface, with an empty body.
 */
final class TagTypeAdapter implements com.e.a.h.a_2<Messages.TagType> {}
