/*
 * Receives counter maps keyed by string and per-page change events carrying string content. Every
 * method has an empty default body, so an implementer overrides only the events it needs and the
 * rest are ignored.
 */
package com.belrazo.binder.board;

import java.util.Map;

public interface UnreadCountListener {
    default void applyUnread(Map<String, Long> counters) {
    }

    default void applyMentions(Map<String, Long> mentions) {
    }

    default void applyBadges(Map<String, Long> badges) {
    }

    default void onAdd(int page, String content) {
    }

    default void onRemove(int page, String content) {
    }

    default void onUpdate(int page, String content) {
    }

    default void onMove(int page, String content) {
    }

    default void onClear() {
    }

    default void onReplace(int page, String content) {
    }

    default void onReset() {
    }

    default void onInsert(int page, String content) {
    }

    default void onRefresh() {
    }

    default void onPatch(int page, String content) {
    }

    default void onStart() {
    }

    default void onStop() {
    }
}
