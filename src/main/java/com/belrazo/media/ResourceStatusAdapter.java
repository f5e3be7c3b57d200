package com.belrazo.media;

/**
 * Binds Messages.ResourceStatus to the a_2 adapter interface, with an empty body.
 */
final class ResourceStatusAdapter implements com.e.a.h.a_2<Messages.ResourceStatus> {}
