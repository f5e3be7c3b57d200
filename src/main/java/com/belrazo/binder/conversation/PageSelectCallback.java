/*
 * Opens a page viewer for the board page that was selected, then releases the held board.
 */
package com.belrazo.binder.conversation;

class PageSelectCallback extends com.belrazo.binder.board.NoOpBoardListener {

    // a parent fragment:
    final BinderConversationFragment fragment;

    final com.belrazo.binder.board.BoardBase2 callback;

    PageSelectCallback(BinderConversationFragment fragment, com.belrazo.binder.board.BoardBase2 callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onPageSelected(com.belrazo.binder.board.PageAssets page) {
        boolean drawable = page.getPageType() == com.belrazo.binder.board.BinderTypes.PageType.PAGE_TYPE_WHITEBOARD;
        // Whiteboard pages open the viewer with annotation; every other page type opens the plain
        // viewer.
        if (drawable) {
            com.belrazo.binder.pageview.BasePageViewActivity.startPageViewWithAnnotation(
                    fragment.getActivity(), fragment.binderInfo, page, false);
        } else {
            com.belrazo.binder.pageview.BasePageViewActivity.startPageView(fragment.getActivity(), fragment.binderInfo, page);
        }
        // Cleanup runs after the activity start in both branches, so the board is released
        // whatever the page type.
        callback.cleanup();
    }

}
