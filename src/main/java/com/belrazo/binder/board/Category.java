package com.belrazo.binder.board;

public class Category {
}
