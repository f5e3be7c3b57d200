package com.belrazo.media;

/**
 * Binds Messages.UserRole to the a_2 adapter interface, with an empty body.
 */
final class UserRoleAdapter implements com.e.a.h.a_2<Messages.UserRole> {}
