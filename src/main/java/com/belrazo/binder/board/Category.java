package com.belrazo.binder.board;

import com.belrazo.media.Messages.UserBoardCategory;

/**
 * A category (folder) of the user's boards. Id 0 is the category of boards without a known one;
 * a flagged category is the fixed one that lists the group's (business library) boards.
 */
public class Category {
    private UserBoardCategory category = null;
    private boolean flagged = false;

    public void setCategory(UserBoardCategory category) {
        this.category = category;
    }

    /** The category id. */
    public long getCategoryId() {
        return this.category != null ? this.category.getId() : 0L;
    }

    public long getId() {
        return getCategoryId();
    }

    public long getSequence() {
        return getCategoryId();
    }

    public String getName() {
        return this.category != null ? this.category.getName() : null;
    }

    /** The category of boards that have none. */
    public boolean isEmpty() {
        return getCategoryId() == 0L;
    }

    public boolean isDefault() {
        return isEmpty();
    }

    public void markFlagged() {
        this.flagged = true;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public boolean isBusinessLibrary() {
        return this.flagged;
    }
}
