package com.belrazo.media;

/**
 * Binds Messages.ResourceType to the a_2 adapter interface, with an empty body.
 */
final class ResourceTypeAdapter implements com.e.a.h.a_2<Messages.ResourceType> {}
