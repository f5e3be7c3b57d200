package com.belrazo.media;

/**
 * Binds Messages.FeedType to the a_2 adapter interface, with an empty body.
 */
final class FeedTypeAdapter implements com.e.a.h.a_2<Messages.FeedType> {}
