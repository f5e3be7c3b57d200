package com.belrazo.media;

/**
 * Binds Messages.NotificationLevel to the a_2 adapter interface, with an empty body.
 */
final class NotificationLevelAdapter implements com.e.a.h.a_2<Messages.NotificationLevel> {}
