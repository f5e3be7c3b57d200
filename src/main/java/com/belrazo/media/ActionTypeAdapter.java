package com.belrazo.media;

/**
 * Binds Messages.ActionType to the a_2 adapter interface, with an empty body.
 */
final class ActionTypeAdapter implements com.e.a.h.a_2<Messages.ActionType> {}
