package com.belrazo.media;

/**
 * Binds Messages.PageType to the a_2 adapter interface, with an empty body.
 */
final class PageTypeAdapter implements com.e.a.h.a_2<Messages.PageType> {}
