package com.belrazo.binder.board;

/**
 * Presence of a user of another app on a board, as the presence callbacks of a board listener
 * hand it on.
 */
public class AppPresence {
}
