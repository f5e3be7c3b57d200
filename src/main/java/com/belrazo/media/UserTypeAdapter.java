package com.belrazo.media;

/**
 * Binds Messages.UserType to the a_2 adapter interface, with an empty body.
 */
final class UserTypeAdapter implements com.e.a.h.a_2<Messages.UserType> {}
