package com.belrazo.binder.board;

import java.util.Map;

/**
 * Receives count maps keyed by string, plus page-level change events carrying a page index and
 * content.
 */
public interface UnreadCountListener {
    void applyUnread(Map<String, Long> counters);

    void applyMentions(Map<String, Long> mentions);

    void applyBadges(Map<String, Long> badges);

    void onAdd(int page, String content);

    void onRemove(int page, String content);

    void onUpdate(int page, String content);

    void onMove(int page, String content);

    /**
     * Sent without a page index, as are onReset and onRefresh.
     */
    void onClear();

    void onReplace(int page, String content);

    void onReset();

    void onInsert(int page, String content);

    void onRefresh();

    void onPatch(int page, String content);

    void onStart();

    void onStop();
}
