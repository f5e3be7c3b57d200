package com.belrazo.media;

/**
 * Binds Messages.FolderType to the a_2 adapter interface, with an empty body.
 */
final class FolderTypeAdapter implements com.e.a.h.a_2<Messages.FolderType> {}
