package com.belrazo.binder.conversation;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.ResourceItem;

/**
 * Callbacks a conversation screen offers for description and item updates.
 */
public interface ConversationHost {

    void setDescription(String description);

    BoardBase2 getBoardSession();

    void openTodo(ResourceItem item);

    boolean isBoardLoaded();

    void refresh();

    void forwardTodo(ResourceItem item);
}
