package com.belrazo.binder.board;

public class BoardPageList extends CleanupHelper implements
        com.belrazo.binder.cache.OfflineRequestListener {
    private static final com.belrazo.binder.util.TagLogger LOG2 = com.belrazo.binder.util.TagLogger
            .forClass(BoardPageList.class);
    /**
     * Visible pages in display order: sorted by RankedItemComparator, then regrouped by sortPages
     * so pages sharing a group id sit next to each other. Most access locks on the list itself;
     * getPageCount reads its size without the lock.
     */
    protected java.util.List<RankedItem> pages = new java.util.ArrayList<RankedItem>();
    /**
     * Guarded by synchronizing on the list itself.
     */
    protected java.util.List<RankedSourceItem> todos = new java.util.ArrayList<RankedSourceItem>();
    /**
     * May be null, in which case openBoard and switchBoard do nothing.
     */
    protected com.belrazo.binder.BinderSession session;
    /**
     * Set by openBoard and switchBoard; cleanup unsubscribes only when this is non-null.
     */
    protected java.lang.String boardId = null;
    /**
     * Queue returned by subscribeBoard or delivered through onKeyQueue. Its
     * getPreviousBinderInfo() board message is what loadPages, loadTodos, getSnapshot and
     * getPageId read. While it is null, both loads leave their lists empty.
     */
    protected com.belrazo.binder.cache.OfflineRequestQueue boardObject = null;

    public BoardPageList(com.belrazo.binder.BinderSession session) {
        super();
        this.session = session;
    }

    @Override
    public void cleanup() {
        // The lists are emptied before unsubscribing. boardId and boardObject keep their values,
        // so a later loadPages or loadTodos would refill from the same queue.
        synchronized (pages) {
            this.pages.clear();
        }
        synchronized (todos) {
            this.todos.clear();
        }
        if (this.session != null && this.boardId != null) {
            this.session.getNotificationManager().unsubscribeBoard(this.boardId, this);
        }
    }

    public void openBoard(java.lang.String id) {
        LOG2.debug("boardid=" + id);
        // A null or empty id, or no session, returns before any state changes, so a board opened
        // earlier stays subscribed.
        if (id == null || id.length() <= 0 || this.session == null) {
            return;
        }
        // boardId must be set first because subscribeBoard is given this.boardId, and both loads
        // then read the queue it returns.
        this.boardId = id;
        this.boardObject = this.session.getNotificationManager().subscribeBoard(this.boardId, this);
        loadPages();
        loadTodos();
    }

    public void loadTodos() {
        synchronized (todos) {
            this.todos.clear();
        }
        if (this.boardObject == null) {
            return;
        }
        com.belrazo.media.Messages.Board binderinfo = this.boardObject.getPreviousBinderInfo();
        if (binderinfo != null && binderinfo.getTodoCount() > 0) {
            java.util.List<com.belrazo.media.Messages.Todo> new_todos = binderinfo.getTodos();
            for (com.belrazo.media.Messages.Todo todo : new_todos) {
                if (com.belrazo.binder.util.StringUtils2.isBlank(todo.getClientUuid())) {
                    // todo clientUuid is empty
                    LOG2.error("empty todo clientuuid, boardid=" + this.boardId + " todo sequence=" + todo.getOrder());
                    continue;
                }
                if (todo.isCompleted()) {
                    continue;
                }
                if (todo.isDismissed()) {
                    continue;
                }
                RankedSourceItem item = new RankedSourceItem();
                item.setValues(orderOf(todo), todo.getClientUuid(), scoreOf(todo));
                item.setSource(todo);
                // The lock is taken once per add, so a concurrent reader can see the list partly
                // filled and unsorted until the sort below.
                synchronized (todos) {
                    this.todos.add(item);
                }
            }
        }
        synchronized (todos) {
            java.util.Collections.sort(this.todos, new RankedSourceItemComparator());
        }
    }

    public void loadPages() {
        // Cleared up front so a missing queue or board message leaves an empty list rather than
        // stale pages.
        synchronized (pages) {
            this.pages.clear();
        }
        if (this.boardObject == null) {
            return;
        }
        com.belrazo.media.Messages.Board binderinfo = this.boardObject.getPreviousBinderInfo();
        if (binderinfo != null && binderinfo.getPageCount() > 0) {
            java.util.List<com.belrazo.media.Messages.Page> new_pages = binderinfo.getPages();
            for (com.belrazo.media.Messages.Page page : new_pages) {
                // Hidden pages are skipped. addPage is called without sorting because sortPages
                // below sorts and regroups the whole batch once.
                if (page.isHidden()) {
                    continue;
                }

                addPage(page, false);
            }
            sortPages();
        }
    }

    // Pages sharing a group id are kept together, at the position of the group's first page.
    public void sortPages() {
        // Works in two passes under the pages lock. The first pass sorts everything and records
        // each group id's members in sorted order, putting only ungrouped pages and each group's
        // first member into orig_pages. The second pass rebuilds pages, expanding each group's
        // first member into its whole group.
        java.util.Map<java.lang.String, java.util.List<RankedItem>> group_map = new java.util.HashMap<java.lang.String, java.util.List<RankedItem>>();
        java.util.List<RankedItem> orig_pages = new java.util.ArrayList<RankedItem>();
        synchronized (pages) {
            java.util.Collections.sort(this.pages, new RankedItemComparator());
            for (RankedItem item : pages) {
                com.belrazo.media.Messages.Page page = item.getItem();
                // Entries with no page never reach orig_pages, so the rebuild drops them from the
                // list.
                if (page == null) {
                    continue;
                }
                java.lang.String parent_id = page.getGroupId();
                if (!com.belrazo.binder.util.StringUtils2.isBlank(parent_id)) {
                    boolean is_new_list = false;
                    java.util.List<RankedItem> pageitem_children = group_map.get(parent_id);
                    if (pageitem_children == null) {
                        pageitem_children = new java.util.ArrayList<RankedItem>();
                        group_map.put(parent_id, pageitem_children);
                        is_new_list = true;
                    }
                    pageitem_children.add(item);
                    if (is_new_list) {
                        orig_pages.add(item);
                    }
                } else {
                    orig_pages.add(item);
                }
            }
            // Example: sorted [A, B(g1), C, D(g1)] gives orig_pages [A, B, C] and g1 -> [B, D], so
            // the rebuilt list is [A, B, D, C].
            this.pages.clear();
            for (RankedItem item : orig_pages) {
                com.belrazo.media.Messages.Page page = item.getItem();
                if (page == null) {
                    continue;
                }
                java.lang.String parent_id = page.getGroupId();
                if (!com.belrazo.binder.util.StringUtils2.isBlank(parent_id)) {
                    java.util.List<RankedItem> pageitem_children = group_map.get(parent_id);
                    if (pageitem_children != null && pageitem_children.size() > 0) {
                        java.util.Collections.sort(pageitem_children, new RankedItemComparator());
                        this.pages.addAll(pageitem_children);
                    }
                } else {
                    this.pages.add(item);
                }
            }
        }
    }

    public void switchBoard(java.lang.String id) {
        // Unlike openBoard, the new id is not checked for null or empty. The old boardId is passed
        // to unsubscribeBoard even when no board was opened before.
        if (this.session == null) {
            return;
        }
        LOG2.debug("boardid=" + id);
        this.session.getNotificationManager().unsubscribeBoard(this.boardId, this);
        this.boardId = id;
        this.boardObject = this.session.getNotificationManager().subscribeBoard(this.boardId, this);
        loadPages();
        loadTodos();
    }

    public com.belrazo.binder.board.BoardItem getSnapshot() {
        // A new BoardItem is built on each call. The board entity is set only when a queue exists,
        // so before any board is opened the item carries no entity from this method.
        com.belrazo.binder.board.BoardItem item = new com.belrazo.binder.board.BoardItem(this.session);
        item.setAvatarLoader((com.belrazo.binder.board.SessionListener) null);
        if (this.boardObject != null) {
            item.setBoardEntity(this.boardObject.getPreviousBinderInfo());
        }
        return item;
    }

    public int getPageCount() {
        // Reads the size without taking the pages lock.
        return this.pages.size();
    }

    public java.lang.String getPageUuid(int index) {
        synchronized (pages) {
            // Out-of-range indexes and null entries yield null rather than throwing.
            if (index >= 0 && index < this.pages.size()) {
                RankedItem item = this.pages.get(index);
                if (item == null) {
                    return null;
                }
                // The label is what removePageById and indexOfPage compare with client uuids.
                return item.getLabel();
            } else {
                return null;
            }
        }
    }

    public float getPageNumber(int index) {
        synchronized (pages) {
            // Out-of-range indexes and null entries yield 0.0, which cannot be told apart from a
            // stored score of 0.0.
            if (index >= 0 && index < this.pages.size()) {
                RankedItem item = this.pages.get(index);
                if (item == null) {
                    return 0.0f;
                }
                return item.getScore();
            } else {
                return 0.0f;
            }
        }
    }

    public int indexOfPage(java.lang.String pageid) {
        if (pageid == null) {
            return -1;
        }
        synchronized (pages) {
            // Linear scan that returns the first match. A position stays valid only until the next
            // add, remove or sort.
            for (int i = 0; i < this.pages.size(); i++) {
                java.lang.String id = this.pages.get(i).getLabel();
                if (pageid.equals(id)) {
                    return i;
                }
            }
            return -1;
        }
    }

    public long getPageId(java.lang.String clientUuid) {
        // Searches the board message rather than the pages list, so hidden pages are found too.
        // Every miss returns 0, the same value as a page whose order is 0.
        if (clientUuid == null || clientUuid.equals("")) {
            return 0;
        }
        if (this.boardObject == null) {
            return 0;
        }
        if (this.boardObject.getPreviousBinderInfo() == null) {
            return 0;
        }
        if (this.boardObject.getPreviousBinderInfo().getPageCount() == 0) {
            return 0;
        }
        java.util.List<com.belrazo.media.Messages.Page> pages = this.boardObject.getPreviousBinderInfo().getPages();
        for (com.belrazo.media.Messages.Page page : pages) {
            if (clientUuid.equals(page.getClientUuid())) {
                // Returns the page's order, not its position in pages.
                return page.getOrder();
            }
        }
        return 0;
    }

    public void addPage(com.belrazo.media.Messages.Page page, boolean needsort) {
        if (page == null) {
            return;
        }
        float num = 0.0f;
        // Blank number text keeps 0.0. Text such as "12.5" gives 12.5f, and non-numeric text is
        // logged and also leaves 0.0.
        if (!com.belrazo.binder.util.StringUtils2.isBlank(page.getPageNumberText())) {
            try {
                num = java.lang.Float.valueOf(page.getPageNumberText()).floatValue();
            } catch (java.lang.NumberFormatException ex) {
                LOG2.error("no page number, page clientuuid=" + page.getClientUuid());
            }
        }
        RankedItem item = new RankedItem();
        // There is no check for an existing entry with the same client uuid; onKeyState removes
        // the old entry first so updates do not create duplicates.
        item.setValues(page.getOrder(), page.getClientUuid(), num);
        item.setItem(page);
        synchronized (pages) {
            this.pages.add(item);
            // needsort only applies the comparator; grouping by group id happens only in
            // sortPages.
            if (needsort) {
                java.util.Collections.sort(this.pages, new RankedItemComparator());
            }
        }
    }

    public void removePage(com.belrazo.media.Messages.Page page) {
        if (page == null) {
            return;
        }
        java.lang.String clientUuid = page.getClientUuid();
        this.removePageById(clientUuid);
    }

    public void removePageById(java.lang.String clientUuid) {
        if (clientUuid == null) {
            return;
        }
        synchronized (pages) {
            for (int i = 0; i < this.pages.size(); i++) {
                java.lang.String other_id = this.pages.get(i).getLabel();
                if (clientUuid.equals(other_id)) {
                    // Only the first matching entry is removed.
                    this.pages.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onKeyQueue(java.lang.String key, com.belrazo.binder.cache.OfflineRequestQueue res) {
        // The key is not checked: any delivered queue replaces the current one, and both lists are
        // rebuilt from it.
        this.boardObject = res;
        this.loadPages();
        this.loadTodos();
    }

    @Override
    public void onKeyResult(java.lang.String key, com.belrazo.media.Messages.ClientResponse res) {
        // Only logs the key; the lists keep their current contents.
        LOG2.error("onObjectLoadFailed, key=" + key);
    }

    @Override
    public void onKeyState(java.lang.String key, com.belrazo.media.Messages.SerializableMessage res) {
        if (res != null && res.getBoard() != null) {
            com.belrazo.media.Messages.Board newentity = res.getBoard();
            // Each page in the message updates the list by client uuid. A page that is not deleted
            // but is removed or not visible is dropped only when it is both removed and hidden;
            // otherwise it is left as it is. Every other page is removed and then re-added if it
            // is visible and not hidden, so an update replaces the old entry with one built from
            // the new message. sortPages runs after each changed page, so n changed pages regroup
            // the list n times.
            if (newentity.getPageCount() > 0) {
                java.util.List<com.belrazo.media.Messages.Page> new_pages = newentity.getPages();
                for (com.belrazo.media.Messages.Page newpage : new_pages) {
                    if (!newpage.isDeleted() && (newpage.isRemoved() || !newpage.isVisible())) {
                        if (newpage.isRemoved() && newpage.isHidden()) {
                            this.removePage(newpage);
                            this.sortPages();
                        }
                    } else {
                        this.removePage(newpage);

                        if (!newpage.isHidden() && newpage.isVisible()) {
                            this.addPage(newpage, false);
                        }
                        this.sortPages();
                    }
                }
            }
            if (newentity.getTodoCount() > 0) {
                java.util.List<com.belrazo.media.Messages.Todo> new_todos = newentity.getTodos();
                for (com.belrazo.media.Messages.Todo newtodo : new_todos) {
                    if (!newtodo.isDeleted() && (newtodo.isRemoved() || !newtodo.isVisible())) {
                        if (newtodo.isRemoved() && newtodo.isCompleted()) {
                            this.removeTodo(newtodo);
                            synchronized (todos) {
                                java.util.Collections.sort(this.todos, new RankedSourceItemComparator());
                            }
                        }
                    } else {
                        this.removeTodo(newtodo);

                        if (!newtodo.isCompleted() && newtodo.isVisible()) {
                            this.addTodo(newtodo);
                        }
                        synchronized (todos) {
                            java.util.Collections.sort(this.todos, new RankedSourceItemComparator());
                        }
                    }
                }
            }
        }
    }

    /**
     * Same filters as loadTodos: needs a client uuid and must be neither completed nor dismissed;
     * a non-numeric score is logged and counts as 0.0.
     */
    private void addTodo(com.belrazo.media.Messages.Todo todo) {
        if (todo == null) {
            return;
        }
        if (todo.isCompleted() || com.belrazo.binder.util.StringUtils2.isBlank(todo.getClientUuid())) {
            return;
        }
        if (todo.isDismissed()) {
            return;
        }
        RankedSourceItem item = new RankedSourceItem();
        item.setValues(orderOf(todo), todo.getClientUuid(), scoreOf(todo));
        item.setSource(todo);
        synchronized (todos) {
            this.todos.add(item);
        }
    }

    private void removeTodo(com.belrazo.media.Messages.Todo todo) {
        java.lang.String clientUuid = todo.getClientUuid();
        if (com.belrazo.binder.util.StringUtils2.isBlank(clientUuid)) {
            return;
        }
        synchronized (todos) {
            for (int i = 0; i < this.todos.size(); i++) {
                java.lang.String other_id = this.todos.get(i).getLabel();
                if (clientUuid.equals(other_id)) {
                    this.todos.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Queue failures, upload progress and request results leave both lists unchanged.
     */
    @Override
    public void onKeyQueueFailed(java.lang.String key, com.belrazo.binder.cache.OfflineRequestQueue res) {
    }

    @Override
    public void onPageUploadProgress(com.belrazo.media.Messages.OfflineRequest req, long oldKey, long newKey) {
    }

    @Override
    public void onResourceUploadProgress(com.belrazo.media.Messages.OfflineRequest req, long oldKey, long newKey) {
    }

    @Override
    public void onRequestResult(com.belrazo.media.Messages.OfflineRequest req, com.belrazo.media.Messages.ClientResponse res) {
    }

    public int indexOfTodo(java.lang.String todoid) {
        if (todoid == null) {
            return -1;
        }
        synchronized (todos) {
            // Linear scan over labels that returns the first match, or -1 when nothing matches.
            for (int i = 0; i < this.todos.size(); i++) {
                java.lang.String id = this.todos.get(i).getLabel();
                if (todoid.equals(id)) {
                    return i;
                }
            }
            return -1;
        }
    }

    public float getTodoProgress(int index) {
        synchronized (todos) {
            // Out-of-range indexes or null entries give 0.0.
            if (index >= 0 && index < this.todos.size()) {
                RankedSourceItem item = this.todos.get(index);
                if (item == null) {
                    return 0.0f;
                }
                return item.getScore();
            } else {
                return 0.0f;
            }
        }
    }

    /**
     * The todo's score, sent as text; a blank score counts as 0.0, and a non-numeric one is logged
     * and counts as 0.0, like addPage.
     */
    private static float scoreOf(com.belrazo.media.Messages.Todo todo) {
        java.lang.String score_text = todo.getScoreText();
        if (com.belrazo.binder.util.StringUtils2.isNotBlank(score_text)) {
            try {
                return Float.parseFloat(score_text);
            } catch (java.lang.NumberFormatException ex) {
                LOG2.error("bad todo score, todo clientuuid=" + todo.getClientUuid());
            }
        }
        return 0.0f;
    }

    /** The todo's order, sent as text; blank or unreadable text counts as 0. */
    private static long orderOf(com.belrazo.media.Messages.Todo todo) {
        // The order is turned into text, parsed as a double, then cast to long, which truncates
        // toward zero: "3.9" gives 3 and "-2.5" gives -2. Unparseable text gives 0.
        java.lang.String text = java.lang.String.valueOf(todo.getOrder());
        try {
            return com.belrazo.binder.util.StringUtils2.isBlank(text) ? 0L : (long) java.lang.Double.parseDouble(text);
        } catch (java.lang.NumberFormatException e) {
            return 0L;
        }
    }
}
