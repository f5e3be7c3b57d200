package com.belrazo.media;

/**
 * Binds Messages.InviteStatus to the a_2 adapter interface, with an empty body.
 */
final class InviteStatusAdapter implements com.e.a.h.a_2<Messages.InviteStatus> {}
