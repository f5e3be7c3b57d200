package com.belrazo.media;

/**
 * Binds Messages.DeviceType to the a_2 adapter interface, with an empty body.
 */
final class DeviceTypeAdapter implements com.e.a.h.a_2<Messages.DeviceType> {}
