package com.belrazo.binder.board;

import com.belrazo.media.Messages;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.Todo;
import com.belrazo.media.Messages.TodoAttachment;
import com.belrazo.media.Messages.TodoReminder;

import java.util.Iterator;

public class ResourceItem
{
    private static final TagLogger log = TagLogger.forClass(ResourceItem.class);
    protected String resourceId = null;
    protected Todo resource = null;
    /**
     * Fallback returned by getFolder when neither the index nor the owner yields a profile.
     */
    protected BoardUserProfile folder = null;
    protected ResponseHandler resolver = null;
    /**
     * When null, getFolder, getParentFolder, findPageEntry and isCurrentPage skip their lookups,
     * while hasLocalChildren counts any attached page or group as local.
     */
    protected EntityLookup index = null;
    protected Object tag = null;
    protected float score = 0.0F;
    protected boolean dirty = false;
    protected String alias = null;
    protected BinderSession context = null;

    public ResourceItem(BinderSession context) {
        this.context = context;
    }

    public void bindWithIndex(ResponseHandler resolver, EntityLookup index, String resourceId) {
        this.resolver = resolver;
        this.index = index;
        this.resourceId = resourceId;
    }

    /**
     * Binds with a null index, so the index lookups are off and getFolder can fall back to this
     * folder.
     */
    public void bindWithFolder(ResponseHandler resolver, BoardUserProfile folder, String resourceId) {
        this.folder = folder;
        this.bindWithIndex(resolver, (EntityLookup)null, resourceId);
    }

    public void clear() {
        this.resolver = null;
        this.index = null;
        this.resourceId = null;
    }

    protected void setResource(Todo resource) {
        this.resource = resource;
    }

    public void updateResource(Todo update) {
        this.mergeResource(update, true);
    }

    public void applyResource(Todo update) {
        this.mergeResource(update, false);
    }

    // Copies the fields set in the update; child lists are merged by client uuid only when requested.
    private void mergeResource(Todo update, boolean mergeChildren) {
        Todo.TodoBuilder builder = Todo.newBuilder();
        if(this.resource != null) {
            builder.mergeFrom(this.resource);
        }

        // Only the fields checked below are copied; others the update may carry, such as due date
        // or pinned state, keep their current values.
        if(update.hasSize()) {
            builder.setSize(update.getSize());
        }

        if(update.hasReadOnly()) {
            builder.setReadOnly(update.getReadOnly());
        }

        if(update.hasFolderId()) {
            builder.setFolderId(update.getFolderId());
        }

        if(update.hasIsFolder()) {
            builder.setIsFolder(update.getIsFolder());
        }

        if(update.hasParentFolderId()) {
            builder.setParentFolderId(update.getParentFolderId());
        }

        if(update.hasName()) {
            builder.setName(update.getName());
        }

        if(update.hasPathName()) {
            builder.setPathName(update.getPathName());
        }

        if(update.hasCreatedTime()) {
            builder.setCreatedTime(update.getCreatedTime());
        }

        // the sequence the server gives a todo created here, which getSequence answers and requests name it by
        if(update.hasSequence()) {
            builder.setSequence(update.getSequence());
        }

        if(update.hasModifiedTime()) {
            builder.setModifiedTime(update.getModifiedTime());
        }

        if(update.hasPosition()) {
            builder.setPosition(update.getPosition());
        }

        if(update.hasRevision()) {
            builder.setRevision(update.getRevision());
        }

        if(update.hasScore()) {
            builder.setScore(update.getScore());
        }

        // Child lists are merged only through updateResource; applyResource leaves reminders,
        // attachments and comments as they were.
        if(mergeChildren) {
            if(update.getRemindersCount() > 0) {
                Iterator iterator = update.getRemindersList().iterator();

                while(iterator.hasNext()) {
                    TodoReminder reminder = (TodoReminder)iterator.next();
                    String uuid = reminder.getClientUuid();
                    // Matches against the builder's current list, which grows as the loop adds
                    // items. With reminders [u1] held and an update of [u1', u2], u1 is replaced
                    // at its position by u1 merged with u1', and u2 is appended.
                    TodoReminder existing = SyncMerger.findByClientUuid(builder.getRemindersList(), uuid);
                    int position = builder.getRemindersList().indexOf(existing);
                    if(existing != null && position >= 0) {
                        builder.setReminders(position, existing.toBuilder().mergeFrom(reminder));
                    } else {
                        builder.addReminders(reminder);
                    }
                }
            }

            if(update.getAttachmentsCount() > 0) {
                Iterator iterator = update.getAttachmentsList().iterator();

                while(iterator.hasNext()) {
                    TodoAttachment attachment = (TodoAttachment)iterator.next();
                    String uuid = attachment.getClientUuid();
                    // Same match-or-append rule as for reminders, keyed on the attachment's client
                    // uuid.
                    TodoAttachment existing = SyncMerger.findByClientUuid(builder.getAttachmentsList(), uuid);
                    int position = builder.getAttachmentsList().indexOf(existing);
                    if(existing != null && position >= 0) {
                        builder.setAttachments(position, existing.toBuilder().mergeFrom(attachment));
                    } else {
                        builder.addAttachments(attachment);
                    }
                }
            }

            if(update.getCommentsCount() > 0) {
                Iterator iterator = update.getCommentsList().iterator();

                while(iterator.hasNext()) {
                    Comment comment = (Comment)iterator.next();
                    String uuid = comment.getClientUuid();
                    // Same match-or-append rule, keyed on the comment's client uuid.
                    Comment existing = SyncMerger.findByClientUuid(builder.getCommentsList(), uuid);
                    int position = builder.getCommentsList().indexOf(existing);
                    if(existing != null && position >= 0) {
                        builder.setComments(position, existing.toBuilder().mergeFrom(comment));
                    } else {
                        builder.addComments(comment);
                    }
                }
            }
        }

        this.resource = builder.build();
    }

    public Todo getResource() {
        return this.resource;
    }

    public String getName() {
        return this.resource != null?this.resource.getName():null;
    }

    public void setReadOnly(boolean readOnly) {
        Todo.TodoBuilder builder = Todo.newBuilder();
        if(this.resource != null) {
            builder.mergeFrom(this.resource);
        }

        builder.setReadOnly(readOnly);
        this.setResource(builder.build());
    }

    /** Marks the todo flagged locally, as the flag request sent for it does on the server. */
    public void setFlagged(boolean flagged) {
        Todo.TodoBuilder builder = Todo.newBuilder();
        if(this.resource != null) {
            builder.mergeFrom(this.resource);
        }

        builder.setFlagged(flagged);
        this.setResource(builder.build());
    }

    /** Marks the todo completed locally, as the complete request sent for it does on the server. */
    public void setCompleted(boolean completed) {
        Todo.TodoBuilder builder = Todo.newBuilder();
        if(this.resource != null) {
            builder.mergeFrom(this.resource);
        }

        builder.setCompleted(completed);
        this.setResource(builder.build());
    }

    public void setIsFolder(boolean isFolder) {
        Todo.TodoBuilder builder = Todo.newBuilder();
        if(this.resource != null) {
            builder.mergeFrom(this.resource);
        }

        builder.setIsFolder(isFolder);
        this.setResource(builder.build());
    }

    public String getVersionId() {
        return this.resource != null?this.resource.getClientUuid():null;
    }

    public String getPathName() {
        return this.resource != null?this.resource.getPathName():null;
    }

    /** The todo's description, its note. */
    public String getDescription() {
        return getPathName();
    }

    public long getModifiedTime() {
        return this.resource != null?this.resource.getModifiedTime():0L;
    }

    public long getSize() {
        return this.resource != null?this.resource.getSize():0L;
    }

    public long getSequence() {
        return this.resource != null?this.resource.getSequence():0L;
    }

    public long getDueDate() {
        return this.resource != null?this.resource.getDueDate():0L;
    }

    public boolean isPinned() {
        return this.resource != null?this.resource.getIsPinned():false;
    }

    // True if any non-deleted attachment refers to a page, page group or resource that is known here
    // (or if there is nothing to look them up in).
    public boolean hasLocalChildren() {
        boolean result = false;
        int i;
        if(this.resource != null && this.resource.getAttachmentsCount() > 0) {
            Iterator iterator = this.resource.getAttachmentsList().iterator();

            while(iterator.hasNext()) {
                TodoAttachment attachment = (TodoAttachment)iterator.next();
                if(!attachment.getIsDeleted()) {
                    Board board = attachment.getBoard();
                    if(board != null) {
                        for(i = 0; i < board.getPagesCount(); ++i) {
                            Page page = board.getPages(i);
                            if(this.index == null) {
                                return true;
                            }

                            if(this.index.findItem(page.getSequence()) != null) {
                                return true;
                            }
                        }

                        for(i = 0; i < board.getPageGroupsCount(); ++i) {
                            PageGroup group = board.getPageGroups(i);
                            if(this.index == null) {
                                return true;
                            }

                            if(this.index.findGroup(group.getSequence()) != null) {
                                return true;
                            }
                        }

                        for(i = 0; i < board.getResourcesCount(); ++i) {
                            Messages.BoardResource boardResource = board.getResources(i);
                            // With no resolver, any attached resource counts as local.
                            if(this.resolver == null) {
                                return true;
                            }

                            if(this.resolver.getBoardById(boardResource.getSequence()) != null) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public boolean isFolder() {
        return this.resource != null?this.resource.getIsFolder():false;
    }

    public boolean isCompleted() {
        return this.resource != null?this.resource.getIsCompleted():false;
    }

    public BoardUserProfile getFolder() {
        BoardUserProfile profile = null;
        if(this.resource != null && this.index != null) {
            profile = this.index.findById(this.resource.getFolderId());
        }

        // Either an owner id or an owner email is enough to build the profile.
        if(profile == null && this.resource != null && (this.resource != null && this.resource.hasOwner() && this.resource.getOwner().hasId() || this.resource != null && this.resource.hasOwner() && this.resource.getOwner().hasEmail())) {
            profile = new BoardUserProfile(this.context);
            profile.setUrlResolver(this.resolver);
            profile.setBoardUserFromUser(this.resource.getOwner(), this.resourceId);
        }

        return profile == null?this.folder:profile;
    }

    /**
     * Looks up the parent folder id through the index only; null without an index or a match.
     */
    public BoardUserProfile getParentFolder() {
        BoardUserProfile profile = null;
        if(this.resource != null && this.index != null) {
            profile = this.index.findById(this.resource.getParentFolderId());
        }

        return profile;
    }

    /**
     * Modified times of 100 against 200 give -1, 200 against 200 give 0, and 300 against 200 give
     * 1; a null other gives 1.
     */
    public int compareByTime(ResourceItem other) {
        int result = 1;
        if(other != null) {
            if(this.getModifiedTime() < other.getModifiedTime()) {
                result = -1;
            } else if(this.getModifiedTime() <= other.getModifiedTime()) {
                result = 0;
            }
        }

        return result;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    // Number of comments that are not deleted.
    public int countActive() {
        int count = 0;
        if(this.resource != null && this.resource.getCommentsCount() > 0) {
            // Each pass adds 1 for a live comment and 0 for a deleted one, so comments [live,
            // deleted, live] count 2.
            count = 0;

            Comment comment;
            for(Iterator iterator = this.resource.getCommentsList().iterator(); iterator.hasNext(); count = count + (comment.getIsDeleted()?0:1)) {
                comment = (Comment)iterator.next();
            }
        }

        return count;
    }

    public PageRef findPageEntry() {
        PageRef entry = null;
        if(this.context != null && this.resource != null && this.index != null) {
            String userId = this.context.getClientInfo().getUserId();
            BoardUserProfile profile = this.index.findByName(userId);
            if(profile == null) {
                return null;
            }

            if(this.resource.getRemindersCount() > 0) {
                Iterator iterator = this.resource.getRemindersList().iterator();

                while(iterator.hasNext()) {
                    TodoReminder reminder = (TodoReminder)iterator.next();
                    if(!reminder.getIsDeleted() && reminder.getOwnerId() == profile.getBoardUserId()) {
                        entry = new PageRef(this.context);
                        entry.setFolderIndex(this.index);
                        entry.setPage(reminder);
                        break;
                    }
                }
            }
        }

        return entry;
    }

    public boolean isCurrentPage(PageRef page) {
        boolean result = false;
        if(page == null) {
            return false;
        } else if(this.context != null && this.resource != null && this.index != null) {
            String userId = this.context.getClientInfo().getUserId();
            BoardUserProfile profile = this.index.findByName(userId);
            if(profile != null && page.getOwnerId() == profile.getBoardUserId()) {
                result = true;
            }

            return result;
        } else {
            return false;
        }
    }

    public float getScore() {
        // The score is stored as a string; a value that is not numeric counts as 0.0.
        try {
            // For example, a stored score of 2.5 reads as 2.5F, and a missing score as 0.0F.
            return this.resource != null && this.resource.hasScore()?Float.parseFloat(this.resource.getScore()):0.0F;
        } catch (NumberFormatException e) {
            return 0.0F;
        }
    }

    public boolean isDeleted() {
        return this.resource != null && this.resource.getIsDeleted();
    }
}
