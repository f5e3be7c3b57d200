package com.belrazo.media;

/**
 * Binds Messages.UserStatus to the a_2 adapter interface, with an empty body.
 */
final class UserStatusAdapter implements com.e.a.h.a_2<Messages.UserStatus> {}
