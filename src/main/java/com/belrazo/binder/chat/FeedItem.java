/*
 * Turns one board feed event into an integer view type and answers row-level questions about it:
 * file kind, read-only board, email-handled flag and upload/conversion progress. The constructor
 * runs computeViewType, which checks the first page, the event's resource file extension through
 * FileUtils, and the comment item. The email accessors depend on that stored view type being 10.
 * Selection and tag are per-row state kept next to the event. getCreateState queries the event on
 * every call instead of caching.
 */
package com.belrazo.binder.chat;

import android.text.TextUtils;

import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BinderTypes.BoardAccessLevel;
import com.belrazo.binder.board.BinderTypes.FeedEventType;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.util.FileUtils;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.ResourceStatus;

import java.util.List;

/**
 * Wraps one com.belrazo.binder.board.FeedItem and fixes its view type once at construction from the feed type and first
 * page.
 */
public class FeedItem {
    /**
     * Holds -1 when the event is null, has no feed type, or has a type outside every case in
     * computeViewType. Otherwise it holds one of the codes set there: 0 to 8, 10, 11, 12 or 14.
     */
    private int viewType;
    private com.belrazo.binder.board.FeedItem event;
    private boolean selected;
    private int sortOrder = -1;
    private Object tag = null;
    /**
     * Only meaningful while viewType is 10. setEmailHandled forces it to false for every other
     * type, and isEmailHandled ignores it for them.
     */
    private boolean emailHandled = false;

    /**
     * The event may be null, which gives view type -1. This class has no setter for the event, so
     * the view type stays fixed for the life of the wrapper.
     */
    public FeedItem(com.belrazo.binder.board.FeedItem event) {
        this.event = event;
        computeViewType();
    }

    public com.belrazo.binder.board.FeedItem getEvent() {
        return event;
    }

    public int getViewType() {
        return viewType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * For page events the checks run in a set order: a media first page gives 5, then a non-image
     * resource gives 4, then a URL page gives 7, a web page gives 12, and anything else gives 8.
     * For example, FEED_PAGES_CREATE_WITH_ANNOTATION with no media page and no resource ends at 8,
     * because getPageType returns null for that type.
     */
    private void computeViewType() {
        viewType = -1;

        if (event != null) {
            FeedEventType feedEvent = event.getFeedType();
            if (feedEvent != null) {
                PageAssets page;
                switch (feedEvent) {
                    case FEED_PAGES_VIEW:
                    case FEED_PAGES_UPDATE:
                    case FEED_PAGES_CREATE:
                    case FEED_PAGES_CREATE_WITH_ANNOTATION:
                        page = null;
                        // The first page is read only from a non-empty list. A null first entry is
                        // treated as a non-media page.
                        if (event.getPages() != null && event.getPages().size() > 0) {
                            page = event.getPages().get(0);
                        }
                        if (page != null && page.isMediaPage()) {
                            viewType = 5;
                        } else {
                            // isNonImageFile calls event.getPageFeedItemResource(), so the event must be
                            // non-null here (guaranteed by the check above).
                            if (isNonImageFile()) {
                                viewType = 4;
                            } else {
                                if (isUrlPage(event)) {
                                    viewType = 7;
                                } else if (isWebPage(event)) {
                                    viewType = 12;
                                } else {
                                    viewType = 8;
                                }
                            }
                        }
                        break;
                    case FEED_BOARD_NAME_CHANGE:
                    case FEED_RELATIONSHIP_JOIN:
                    case FEED_RELATIONSHIP_LEAVE:
                    case FEED_RELATIONSHIP_INVITE:
                    case FEED_RELATIONSHIP_DECLINE:
                    case FEED_RELATIONSHIP_CANCEL:
                    case FEED_RELATIONSHIP_REMOVE:
                    case FEED_RELATIONSHIP_CHANGE_ROLE:
                    case FEED_PAGES_DELETE:
                        viewType = 3;
                        break;
                    case FEED_PAGES_COMMENT:
                        viewType = 2;
                        break;
                    case FEED_BOARD_COMMENT:
                        // Three outcomes: the comment item is available gives 0, the item exists
                        // but is unavailable gives 1, and no comment item gives 2, the same code
                        // as a page comment.
                        Boolean comment = getCommentFlag();
                        if (comment != null) {
                            if (comment == true) {
                                viewType = 0;
                            } else {
                                viewType = 1;
                            }
                        } else {
                            viewType = 2;
                        }
                        break;
                    case FEED_BOARD_CREATE:
                        viewType = 14;
                        break;
                    case FEED_PAGES_ANNOTATION:
                        viewType = 6;
                        break;
                    case FEED_EMAIL_RECEIVE:
                        viewType = 10;
                        break;
                    case FEED_TODO_ASSIGN:
                    case FEED_TODO_UPDATE:
                    case FEED_TODO_COMPLETE:
                    case FEED_TODO_CREATE:
                    case FEED_TODO_CREATE_WITH_RESOURCE:
                    case FEED_TODO_DELETE:
                    case FEED_TODO_DUE_DATE:
                    case FEED_TODO_DUE_DATE_ARRIVE:
                    case FEED_TODO_ATTACHMENT:
                    case FEED_TODO_COMMENT:
                    case FEED_TODO_REOPEN:
                        viewType = 11;
                        break;
                    default:
                    // do nothing, keep the default viewType -1
                }
            }
        }
    }

    private boolean isUrlPage(com.belrazo.binder.board.FeedItem item) {
        PageType type = getPageType(item);
        return type == PageType.PAGE_TYPE_URL;
    }

    private boolean isWebPage(com.belrazo.binder.board.FeedItem item) {
        PageType type = getPageType(item);
        return type == PageType.PAGE_TYPE_WEB;
    }

    /**
     * Gives a type only for CREATE, VIEW and UPDATE events with at least one page. Every other
     * feed type, and a null first page, gives null, so the URL, web and whiteboard checks are then
     * false.
     */
    private PageType getPageType(com.belrazo.binder.board.FeedItem item) {
        if (item == null)
            return null;
        if (FeedEventType.FEED_PAGES_CREATE == item.getFeedType() ||
                FeedEventType.FEED_PAGES_VIEW == item.getFeedType() ||
                FeedEventType.FEED_PAGES_UPDATE == item.getFeedType()) {
            List<PageAssets> pages = item.getPages();
            if (pages != null && pages.size() >= 1) {
                PageAssets page = pages.get(0);
                return page == null ? null : page.getPageType();
            }
        }
        return null;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Returns false for any view type other than 10, whatever was stored.
     */
    public boolean isEmailHandled() {
        return viewType == 10 ? emailHandled : false;
    }

    public void setEmailHandled(boolean handled) {
        if (viewType == 10) {
            emailHandled = handled;
        } else {
            emailHandled = false;
        }
    }

    /**
     * Calls event.getBoard() directly, so the wrapper must hold a non-null event. The result is
     * false for a missing board or a template, and true only for no-access or read-only access.
     */
    public boolean isBoardReadOnly() {
        BoardItem board = event.getBoard();
        return board != null && !board.isTemplate() && (board.getAccessLevel() == BoardAccessLevel.BOARD_NO_ACCESS || board.getAccessLevel() == BoardAccessLevel.BOARD_READ);
    }

    /**
     * The extension is the text after the last dot, and only when that dot is not the final
     * character. For example, "plan.docx" gives "docx", while "plan." and "plan" give null. The
     * result is true only for a non-image, convertible extension whose first page is not flagged.
     */
    public boolean isConvertibleFile() {
        if (event == null) {
            return false;
        }
        BoardResource resource = event.getPageFeedItemResource();
        if (resource != null) {
            String extension = null;
            String fileName = resource.getFileName();
            if(fileName != null && fileName.length() > 0) {
                int dotPos = fileName.lastIndexOf(".");
                if (dotPos > -1 && dotPos < fileName.length() - 1) {
                    extension = fileName.substring(dotPos + 1);
                }
            }

            if (!FileUtils.isImageExtension(extension) &&
                    FileUtils.isConvertibleExtension(extension) && !event.isFirstPageFlagged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no resource the result is false. A resource whose name is null or empty counts as
     * non-image. Other names are lower-cased before the image check.
     */
    public boolean isNonImageFile() {
        BoardResource resource = event.getPageFeedItemResource();
        if (resource != null) {
            String extension = null;
            String fileName = resource.getFileName();
            if(!TextUtils.isEmpty(fileName)) {
                extension = FileUtils.getExtension(fileName).toLowerCase();
            }
            return extension==null ? true : !FileUtils.isImageExtension(extension);
        }

        return false;
    }

    /**
     * Returns null when the event has no comment item. This tri-state value drives the
     * FEED_BOARD_COMMENT branch of computeViewType.
     */
    private Boolean getCommentFlag() {
        PageItem commentPage = event.getCommentItem();
        return commentPage != null ? Boolean.valueOf(commentPage.isAvailable()) : null;
    }

    /**
     * True only for a board comment whose comment item exists but is not available.
     */
    public boolean isPlainComment() {
        return viewType == 1;
    }

    public boolean isWhiteboardPage() {
        BinderTypes.PageType pageType = getPageType(event);
        return pageType == PageType.PAGE_TYPE_WHITEBOARD;
    }

    public BinderTypes.FeedEventType getFeedType() {
        return event == null ? null : event.getFeedType();
    }

    /**
     * Only FEED_PAGES_CREATE events get a state other than INVALID. With no resource and no first
     * page the state is ADD_PAGE. With a first page but no resource, it falls through both
     * branches and stays INVALID.
     */
    public FeedPagesCreateState getCreateState() {
        FeedPagesCreateState state = FeedPagesCreateState.FEED_PAGES_CREATE_INVALID;
        if (event != null && event.getFeedType() == FeedEventType.FEED_PAGES_CREATE) {
            if (event.getPageFeedItemResource() == null && event.getFirstPageItem() == null) {
                state = FeedPagesCreateState.FEED_PAGES_CREATE_ADD_PAGE;
            } else if (event.getPageFeedItemResource() != null) {
                BoardResource resource = event.getPageFeedItemResource();
                ResourceStatus status = resource.getStatus();

                String fileExtesion = FileUtils.getExtension(resource.getFileName());
                // check if it is an image file
                if (FileUtils.isImageExtension(fileExtesion)) {
                    if (event.getFirstPageItem() != null) {// The page item is available
                        state = FeedPagesCreateState.FEED_PAGES_CREATE_ADD_PAGE;
                    } else if (ResourceStatus.BOARD_RESOURCE_STATUS_CONVERT_FAILED == status) {
                        state = FeedPagesCreateState.FEED_PAGES_CREATE_FILE_CONVERT_FAILED;
                    } else {
                        state = FeedPagesCreateState.FEED_PAGES_CREATE_IMAGE_TRANSFERING;
                    }
                } else if (!FileUtils.isConvertibleExtension(resource.getFileName())) {
                    // Non-convertible files are judged only by byte count: 0 bytes gives
                    // TRANSFERING, and any other count gives TRANSFERRED.
                    long transferBytes = resource.getTransferredBytes();
                    state = transferBytes == 0 ? FeedPagesCreateState.FEED_PAGES_CREATE_FILE_TRANSFERING : FeedPagesCreateState.FEED_PAGES_CREATE_FILE_TRANSFERRED;
                } else{
                    if (ResourceStatus.BOARD_RESOURCE_STATUS_CONVERT_FAILED == status) {
                        state = FeedPagesCreateState.FEED_PAGES_CREATE_FILE_CONVERT_FAILED;
                    } else if (ResourceStatus.BOARD_RESOURCE_STATUS_CONVERTED != status
                            && ResourceStatus.BOARD_RESOURCE_STATUS_CONVERTING != status) {
                        state = FeedPagesCreateState.FEED_PAGES_CREATE_FILE_TRANSFERING;
                    } else {
                        // A converting or converted file counts as done only when every expected
                        // page is loaded. For example, a page count of 3 with 2 pages in the list
                        // gives TRANSFERING.
                        int attachmentNum = event.getPageCount();
                        state = attachmentNum > 0 && attachmentNum == event.getPages().size() ? FeedPagesCreateState.FEED_PAGES_CREATE_FILE_TRANSFERRED : FeedPagesCreateState.FEED_PAGES_CREATE_FILE_TRANSFERING;
                    }
                }
            }
        }
        return state;
    }

    /**
     * The possible results of getCreateState.
     */
    public static enum FeedPagesCreateState {
        FEED_PAGES_CREATE_INVALID,
        FEED_PAGES_CREATE_ADD_PAGE,
        FEED_PAGES_CREATE_IMAGE_TRANSFERING,
        FEED_PAGES_CREATE_IMAGE_TRANSFERRED,
        FEED_PAGES_CREATE_FILE_TRANSFERING,
        FEED_PAGES_CREATE_FILE_TRANSFERRED,
        FEED_PAGES_CREATE_FILE_CONVERT_FAILED;
    }
}
