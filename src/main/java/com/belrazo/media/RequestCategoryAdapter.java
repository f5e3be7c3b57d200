package com.belrazo.media;

/**
 * Binds Messages.RequestCategory to the a_2 adapter interface, with an empty body.
 */
final class RequestCategoryAdapter implements com.e.a.h.a_2<Messages.RequestCategory> {}
