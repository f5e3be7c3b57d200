package com.belrazo.media;

/**
 * Binds Messages.FeedStatus to the a_2 adapter interface, with an empty body.
 */
final class FeedStatusAdapter implements com.e.a.h.a_2<Messages.FeedStatus> {}
