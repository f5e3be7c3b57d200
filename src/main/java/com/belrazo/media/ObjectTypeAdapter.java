package com.belrazo.media;

/**
 * Binds Messages.ObjectType to the a_2 adapter interface, with an empty body.
 */
final class ObjectTypeAdapter implements com.e.a.h.a_2<Messages.ObjectType> {}
