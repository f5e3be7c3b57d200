package com.belrazo.media;

/**
 * Binds Messages.TransactionStatus to the protobuf enum map (Internal.EnumLiteMap).
 */
final class TransactionStatusAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.TransactionStatus> {
    public Messages.TransactionStatus findValueByNumber(int number) {
        return Messages.TransactionStatus.valueOf(number);
    }
}
