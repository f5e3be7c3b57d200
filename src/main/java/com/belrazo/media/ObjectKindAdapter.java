package com.belrazo.media;

/**
 * Binds the nested SerializableMessage.ObjectKind to the a_2 adapter interface.
 */
final class ObjectKindAdapter implements com.e.a.h.a_2<Messages.SerializableMessage.ObjectKind> {}
