package com.belrazo.binder.conversation;


/**
 * Dispatches the action picked for a chat feed item.
 */
class ChatFeedActionListener implements PageActionMenu.OnActionListener {
    final ChatFragment fragment;

    ChatFeedActionListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionSelected(int action, Object obj) {

        // Action codes are single bits such as 1, 2, 4 and up to 1024; 256 is not handled and,
        // like unknown codes, does nothing. obj must be a com.belrazo.binder.chat.FeedItem.
        com.belrazo.binder.chat.FeedItem item = (com.belrazo.binder.chat.FeedItem) obj;
        switch (action) {
            case 1:
                fragment.showPageShare(item.getEvent());
                break;
            case 2:
                fragment.downloadFeedResource(item);
                break;
            case 4:
                fragment.copyFeedPages(item.getEvent());
                break;
            case 8:
                fragment.annotatePage(item.getEvent());
                break;
            case 16:
                fragment.editPage(item.getEvent());
                break;
            case 32:
                fragment.deleteFeedFile(item.getEvent());
                break;
            case 64:
                fragment.addTodoFromFeed(item.getEvent());
                break;
            case 128:
                fragment.commentPage(item.getEvent());
                break;
            case 512:
                fragment.prepareShare(item);
                break;
            case 1024:
                fragment.recordPage(item.getEvent());
                break;
            default:
                break;
        }
    }
}
