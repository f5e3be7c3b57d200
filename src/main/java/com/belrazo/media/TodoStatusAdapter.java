package com.belrazo.media;

final class TodoStatusAdapter implements com.google.protobuf.Internal.EnumLiteMap<Messages.TodoStatus> {
    public Messages.TodoStatus findValueByNumber(int number) {
        return Messages.TodoStatus.valueOf(number);
    }
}
