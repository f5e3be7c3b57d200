package com.belrazo.media;

final class TodoStatusAdapter implements com.e.a.h.a_2<Messages.TodoStatus> {}
