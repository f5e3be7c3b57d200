package com.belrazo.media;

/**
 * Binds Messages.TransactionStatus to the a_2 adapter interface, with an empty body.
 */
final class TransactionStatusAdapter implements com.e.a.h.a_2<Messages.TransactionStatus> {}
