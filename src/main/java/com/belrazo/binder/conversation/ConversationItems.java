/*
 * Converts board feed items into chat feed items, marking each one selected when its author's
 * email belongs to the current user.
 */
package com.belrazo.binder.conversation;

import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.chat.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class ConversationItems {

    public static List<FeedItem> toChatItems(List<com.belrazo.binder.board.FeedItem> items) {
        // The output keeps the input's order and size, and a null input list throws a
        // NullPointerException in the loop.
        List<FeedItem> chats = new ArrayList<>();
        for (com.belrazo.binder.board.FeedItem chat : items) {
            FeedItem item = toChatItem(chat);
            chats.add(item);
        }
        return chats;
    }

    public static FeedItem toChatItem(com.belrazo.binder.board.FeedItem chat) {
        FeedItem item = new FeedItem(chat);
        item.setSelected(UserProfileModel.getInstance().isCurrentUser(chat.getUserEmail()));
        return item;
    }
}
