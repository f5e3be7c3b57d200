package com.belrazo.binder.board;

import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.resource.BinderListener;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.AccessType;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.ResourceType;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.Group;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.TextFormat;
import com.belrazo.media.Messages.Todo;
import com.belrazo.media.Messages.UserInfo2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class BoardCache extends BoardBase2 {
	private final static TagLogger log = TagLogger.forClass(BoardCache.class);
	
	protected BoardListener listener = null;
	protected ConcurrentHashMap<String, PageAssets> pagesByUuid = new ConcurrentHashMap<String, PageAssets>();
	private ConcurrentHashMap<String, BoardPageAssets> attachmentsByName = new ConcurrentHashMap<String, BoardPageAssets>();
	protected ConcurrentHashMap<Long, BoardUserProfile> membersById = new ConcurrentHashMap<Long, BoardUserProfile>();
	private ConcurrentHashMap<String, HashMap<String, Object>> attributesByKey = new ConcurrentHashMap<String, HashMap<String, Object>>();
	protected ConcurrentHashMap<String, PageItem> comments = new ConcurrentHashMap<String, PageItem>();
	protected ConcurrentHashMap<Long, FeedItem> feedItemsByCommentId = new ConcurrentHashMap<Long, FeedItem>();
	protected ConcurrentHashMap<String, List<FeedItem>> feedItemsByKey = new ConcurrentHashMap<String, List<FeedItem>>();
	private boolean loaded = false;
	private String boardTitle2 = "";
    
    // page number halfway between the given page and the one after it
    private String pageNumberAfter(PageAssets p) {
    	if (p != null) {
			int pos = indexOfPage(p.getPageUid());
			if (pos != -1 && pos != pageCount() - 1) {
				float pn = pageNumberAt(pos);
				float pn_next = pageNumberAt(pos + 1);
				if (pn != 0 && pn_next != 0) {
					// Midpoint of the two neighbours, e.g. 100 and 200 give 150; when float
					// precision can no longer split the gap, the midpoint equals one side and the
					// code falls back to appending at the end.
					float pncur = (pn + pn_next) / 2;
					if (pncur == 0)
						pncur = (pn + 0) / 2;
					if (pncur != pn_next && pncur != pn)
						return String.valueOf(pncur);
					else {
						log.error("cannot find page number between " + pn +" and " + pn_next);
					}						
				}
			}
		}
		return nextPageNumber();
	}
    
    private String nextPageNumber() {
    	// With no pages this reads the number at index -1; the result is the next multiple of 100
    	// above the last page number, e.g. 250 gives 300 and 300 gives 400.
    	int page_num = pageCount();    					
		float lastPN = pageNumberAt(page_num - 1);
		float pnNext = (int)((lastPN + 100)/100)*100;
		return String.valueOf(pnNext);
	}

	/**
	 * Returns a number placing a new page just before the given page: below the first page,
	 * halfway to the previous page elsewhere, or after the last page when no gap can be found.
	 */
	public String pageNumber(PageAssets p) {
		if (p != null) {
			int current_page_idx = indexOfPage(p.getPageUid());
			if (current_page_idx == 0) { 
				// first page
				return firstPageNumber();
			} else if (current_page_idx != -1) {
				float pn = pageNumberAt(current_page_idx - 1);
				float pn_next = pageNumberAt(current_page_idx);
				if (pn!=0 && pn_next != 0) {
					float pnNext = (pn + pn_next) / 2;
					if (pnNext == 0)
						pnNext = (pn + 0) / 2;
					if (pnNext != pn && pnNext != pn_next) {
						return String.valueOf(pnNext);
					} else {
						log.error("cannot find page number between " + pn + " and " + pn_next);
					}
				}
			}
		}
		
		return nextPageNumber();
	}
	
	/**
	 * Rounds the first page number down by one hundred, e.g. 250 gives 100; a result of exactly 0
	 * becomes -100, so a first page of 100 through 199 yields -100.
	 */
	private String firstPageNumber() {
		float firstPN = (int)(( pageNumberAt(0) - 100)/100)*100;
		return String.valueOf(firstPN == 0 ? firstPN - 100 : firstPN);
	}
	
	/**
	 * Reports only pages of the response that have a client uuid already present in pagesByUuid;
	 * others are dropped silently.
	 */
	private void notifyFeedPages(ClientResponse feedItem, String key) {
		if (feedItem != null && feedItem.hasObject() && feedItem.getObject().hasBoard() && feedItem.getObject().getBoard().getPagesCount() != 0) {
			Vector<PageAssets> pages = new Vector<PageAssets>();
			for (Page p : feedItem.getObject().getBoard().getPagesList()) {
				String uuid = p.getClientUuid();
				if (uuid != null && uuid.length() > 0) {
					PageAssets po = this.pagesByUuid.get(uuid);
					if (po != null)
						pages.add(po);
				}
			}
			
			if (this.listener != null)
				this.listener.onPagesUpdated(pages, key);
		}
	}

    
    @Override
    public String getGroupName(String group_client_uuid) {
    	BoardPageAssets group = findPageGroup(group_client_uuid);
    	if (group != null)
    		return group.getSourceUrl();
    	else
    		return null;
    }
    
    @Override
    public PageAssets createPageGroup(List<PageAssets> pages, String group_name, PageAssets beforePage) {
    	if (this.boardId == null || core == null)
    		return null;

    	String firstPageId = null;
    	Iterator<PageAssets> it = pages.iterator();
    	while(it.hasNext()) {
    		PageAssets p = it.next();
    		// Any page that reports isSupported makes the whole request fail before anything is
    		// sent, so no partial group is created.
    		if (p.isSupported()) {
    			log.debug("cannot use CBoardPageGroup to create group");
    			return null;
    		} else {
    			firstPageId = (firstPageId == null) ? p.getPageUid() : firstPageId;
    		}
    	} 
    	
    	int num_page = pages.size();
		// Default start is the next multiple of 100 above the last page number, e.g. last 250
		// gives 300, so new pages go after every existing one.
		float numberStart = (int)((pageNumberAt(pageCount() - 1) + 100)/100)*100;
		float numberStep;
    	
    	if (beforePage != null && num_page > 0) {
    		int begin_page = indexOfPage(beforePage.getPageUid());
			if (begin_page == 0) { 
				// first page
				numberStart = (int)(( pageNumberAt(0) - 100)/100)*100 - num_page * 100.0F;
				numberStep = 100;
			} else if (begin_page > 0) {
				float pn = pageNumberAt(begin_page - 1);
				float pn_next = pageNumberAt(begin_page);
				
				// Numbers that are equal or out of order leave no room between them, so no group
				// is created.
				if (pn >= pn_next) {
					log.error("cannot find page number between " + pn +" and " + pn_next);
					return null;
				}
				// Divides the gap into num_page + 1 equal steps so every new number falls strictly
				// between the neighbours, e.g. neighbours 100 and 200 with three pages give step
				// 25 and numbers 125, 150, 175.
				numberStep = (pn_next - pn) / (num_page + 1);
				numberStart = pn + numberStep;
			} else {
				numberStep = 100;
			}
		} else {
			numberStep = 100;
		}
    	
    	String groupId = UUID.randomUUID().toString();
    	String beforePageId = beforePage == null ? "" : beforePage.getPageUid();
    	
		log.info("group clientUuid=" + groupId + ", firstPage clientUuid=" + firstPageId + ", beforePage clientUuid=%@" + beforePageId);
		
		PageGroup.PageGroupBuilder page_group_builder = PageGroup.newBuilder();
		page_group_builder.setName(group_name);
		page_group_builder.setClientUuid(groupId);
		
		Board.BoardBuilder board_builder = Board.newBuilder();
		board_builder.setId(this.boardId);
		board_builder.addPageGroup(page_group_builder.build());
		int ret = core.getRequestSender().createPageGroup(board_builder.build());
    	// A result of 10000 is treated as success throughout this class; any other value is
    	// returned or logged as a failure.
    	if (ret != 10000) {
    		log.error("create pagegroup failed, groupId=" + groupId);
    		return null;
    	} 
    	
    	// look up the newly created group
    	BoardPageAssets pageGroup = findPageGroup(groupId);
    	if (pageGroup == null) {
    		log.error("create empty pagegroup failed, groupClientUuid=" + groupId);
    		return null;
    	}
    	
    	// An empty page list still returns the newly created group, with no page update sent.
    	if (num_page == 0) {
    		return pageGroup;
    	}
    	
    	Board.BoardBuilder pagesBuilder = Board.newBuilder();
    	pagesBuilder.setId(this.boardId);
    	
    	it = pages.iterator(); 
    	while (it.hasNext()) {
    		PageAssets ap = it.next();
    		Page.PageBuilder p_builder = Page.newBuilder();
    		p_builder.setClientUuid(ap.getPageUid());
    		p_builder.setSequence(ap.getPageNumber());
    		p_builder.setPageGroupId(groupId);
    		p_builder.setPageNumber("" + numberStart);
    		pagesBuilder.addPage(p_builder.build());
    		numberStart += numberStep;
    	}
    	
    	ret = core.getRequestSender().updatePages(pagesBuilder.build());
    	if (ret!= 10000) {
    		log.error("add pages to pagegroup failed, groupId=" + groupId);
    		return null;
    	}
    	
    	// Checks only, through log entries, that each page now carries the new group id;
    	// mismatches do not change the result.
    	it = pages.iterator(); 
    	while (it.hasNext()) {
    		PageAssets ap = it.next();
    		if (ap.getCoverUrl() != null && !ap.getCoverUrl().equals(groupId)) {
    			log.error("page group id not set correctly, sequence=" + ap.getPageNumber() + ", clientUuid=" + ap.getPageUid() + ", groupId=" + ap.getCoverUrl());
    		}
    	}
    	
    	return pageGroup;
    }
    
    @Override
    public BoardPageAssets findPageGroup(String group_id) {
    	return this.attachmentsByName.get(group_id);
    }
    
    @Override
    public int updatePagesOffline(List<PageAssets> pages) {
    	// An empty or null list returns 500 with no request sent.
    	if (pages == null || pages.size() == 0)
    		return 500;
    	
    	Board.BoardBuilder builder = Board.newBuilder();
		builder.setId(this.boardId);
		
		Iterator<PageAssets> it = pages.iterator();
		while(it.hasNext()) {
			PageAssets p = it.next();
			// Locked pages and group entries are left out; each remaining page is sent with an
			// empty group id.
			if (p.isLocked() || (p.isSupported() && p instanceof BoardPageAssets))
				continue;
			Page.PageBuilder pb = Page.newBuilder();
			pb.setClientUuid(p.getPageUid());
			pb.setSequence(p.getPageNumber());
			pb.setPageGroupId("");
			builder.addPage(pb.build());
		}
		
	    int result = core.getRequestSender().updatePages(builder.build());
        if (result != 10000) {
        	log.error("offlineUpdateBoardPage failed, result=" + result);
        }
        return result;
	}

	@Override
	public int requestRecordingToken() {
		if (StringUtils2.isBlank(boardId)) {
            log.error("empty board id");
			return 500;
        } else {
            Board.BoardBuilder builder = Board.newBuilder();
            builder.setId(this.boardId);
            BoardResource.BoardResourceBuilder sb = BoardResource.newBuilder();
            sb.setType(ResourceType.BOARD_RESOURCE_SESSION_AS_VIDEO);
            builder.addResource(sb.build());
            return core.getRequestSender().requestResourceToken(builder.build(), this, "RECORDINGVIEWTOKEN");
        }
	}
    
    @Override
    public String getBoardTitle() {
    	if (boardData == null || boardData.getBoard() == null)
    		return null;
    	return boardData.getBoard().getDescription();
    }
    
    @Override
    public int updateBoardDescription(String desc) {
    	// Stays 10000 when the new description equals the current one, so no request is sent in
    	// that case.
    	int result = 10000;
    	// A null description is sent as an empty string.
    	if (desc == null)
    		desc = ""; // reset 
    	if (boardId == null || core == null)
    		return 400;
    	
    	String old_desc = getBoardTitle();
    	if (!StringUtils2.isNotBlank(old_desc) || !old_desc.equals(desc)) {
    		Board.BoardBuilder builder = Board.newBuilder();
    		builder.setId(boardId);
    		builder.setDescription(desc);
    		result = core.getRequestSender().updateBoard(builder.build());
    		if (result == 10000) {
    			String _desc = getBoardTitle();
    			if (_desc != null && !_desc.equals(desc)) {
    				log.error("description not updated");
    			}
    		} else {
    			log.error("update board failed, result=" + result);
    		}
    	}
    	
    	return result;
    }
    
    @Override
    public int countFeedItems(ResourceItem my) {
    	int count = 0;
    	
    	if (my == null || StringUtils2.isBlank(my.getVersionId()))
    		return count;
    	
    	List<FeedItem> items = feedItemsByKey.get(my.getVersionId());
    	if (items == null || items.size() == 0)
    		return count;
    	
    	Iterator<FeedItem> it = items.iterator();
    	while(it.hasNext()) {
    		FeedItem feedItem = it.next();
    		
    		BinderTypes.FeedEventType eventType = feedItem.getFeedType();
    		
    		if (eventType == BinderTypes.FeedEventType.FEED_TODO_DUE_DATE_ARRIVE)
    			continue;
    		
    		if (eventType == BinderTypes.FeedEventType.FEED_TODO_COMMENT) {
    			PageItem comment = feedItem.getReplyItem();
    			if (comment == null || comment.isHidden())
    				continue;
    		}
    		
    		count ++;
    	}
    	
    	return count;
    }
    
	/**
	 * Uses the first page in the group as its cover; an empty group gets a null cover and counts
	 * as 0 cached.
	 */
	private int loadPagesIntoGroup(BoardPageAssets groupItem) {
		int cached = 0;
		List<PageAssets> al = getPagesInGroup(groupItem);
		if (al != null && al.size() == 0) {
			// no page in group yet, cache as empty page
			groupItem.setCoverPage(null, boardId);
		} else {
			groupItem.setCoverPage(al.get(0).getPage(), boardId);
			cached = al.size();
		}
		
		return cached;
	}
	
	/**
	 * Both group lookups return null until the cache is marked loaded or when the page has no
	 * group id.
	 */
	private BoardPageAssets findGroupOfPage(PageAssets p) {
		if (loaded && !StringUtils2.isBlank(p.getCoverUrl())) {
			return attachmentsByName.get(p.getCoverUrl());
		}
		return null;
	}
	
	private BoardPageAssets findGroupOfPageItem(Page p) {
		if (loaded && !StringUtils2.isBlank(p.getPageGroupId())) {
			return attachmentsByName.get(p.getPageGroupId());
		}
		return null;
	}

	@Override
	public List<PageAssets> getPagesInGroup(PageAssets pa) {
		List<PageAssets> al = new ArrayList<PageAssets>();
		if (pa.isSupported() && pa instanceof BoardPageAssets) {
			BoardPageAssets bpa = (BoardPageAssets)pa;
			int pc = pageCount();
			for (int i = 0; i < pc; i ++) {
				String uuid = pageUuidAt(i);
				if (StringUtils2.isBlank(uuid))
					continue;
				PageAssets p = this.pagesByUuid.get(uuid);
				if (matchesAttachment(p, bpa))
					al.add(p);
			}
		}
		return al;
	}
	
	/**
	 * Membership is matched by comparing each member's invited group name with the current user's
	 * id.
	 */
	@Override
	public boolean isCurrentUserMember() {
		String curUserGid = core.getCurrentUser().getUserId();
		if (!StringUtils2.isBlank(curUserGid)) {
			Iterator<Long> it = membersById.keySet().iterator();
			while(it.hasNext()) {
				Long uid = it.next();
				BoardUserProfile member = membersById.get(uid);
				if (!StringUtils2.isBlank(member.getInvitedGroupName())
					&& member.getInvitedGroupName().equals(curUserGid))
					return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean isOwnerNotMember() {
		String curUserGid = core.getCurrentUser().getUserId();
		return !StringUtils2.isBlank(curUserGid) && !isCurrentUserMember() && getAccess() == BinderTypes.BoardAccessLevel.BOARD_OWNER;
	} 
	
	@Override
	public int addBoardMember(BinderTypes.BoardAccessLevel acl) {
		if (boardId == null || core == null) {
			return 400;
		}
		
		String curUserGid = core.getCurrentUser().getUserId();
		if (!StringUtils2.isBlank(curUserGid)) {
			Board.BoardBuilder board_builder = Board.newBuilder();
			board_builder.setId(boardId);
			
			Group.GroupBuilder group_builder = Group.newBuilder();
			group_builder.setId(curUserGid);
			
			BoardUser.BoardUserBuilder u_builder = BoardUser.newBuilder();
			u_builder.setGroup(group_builder.build());
			u_builder.setType(BoardAccessType.valueOf(acl.name()));
			
			board_builder.addUser(u_builder.build());
			
			return core.getRequestSender().addBoardMember(board_builder.build(), null, this, "BOARDMEMBER");
		}
		
		return 400;
	}
	
	@Override
	public boolean canManageBoard() {
		// Non-members can never manage the board, even super users; members need super-user status
		// or owner access.
		if (!isCurrentUserMember())
			return false;
		boolean result = 
				core.getCurrentUser().isSuperUser() ? 	// super user
				true : (
					(getAccess() == BinderTypes.BoardAccessLevel.BOARD_OWNER) // owner
				);
				
		return result;
	}
	
	@Override
	public int leaveBoard() {
		String curUserGid = core.getCurrentUser().getUserId();
		if (!StringUtils2.isBlank(curUserGid)) {
			Iterator<Long> it = membersById.keySet().iterator();
			while(it.hasNext()) {
				Long uid = it.next();
				BoardUserProfile member = membersById.get(uid);
				if (member.getInvitedGroupName() != null && member.getInvitedGroupName().equals(curUserGid)) {
					return removeBoardMember(member);
				}
			}
		}
		return 400;
	}

	@Override
	public void onFeedItemEvent(Object resource, String version, String action, OfflineRequest request, ClientResponse response) {
		// A blank request id in the response marks the convert or recording upload as failed.
		String key = response.getRequestId();
		
		if (resource instanceof HashMap) {
			HashMap<String, Object> convertItem = (HashMap<String, Object>)resource;
			Object type = convertItem.get("type");
			if (type != null) {
				if (((String)type).equals("ServerConvert")) {
					Object tag = convertItem.get("tag");
					if (!StringUtils2.isBlank(key)) {
						if (listener != null)
							listener.onConvertSucceeded(tag);
						// The converted item is stored under the request id before
						// handleConvertTasks runs.
						attributesByKey.put(key, convertItem);
						handleConvertTasks();
					} else {
						if (listener != null)
							listener.onConvertFailed(tag);
					}
				} else if (((String)type).equals("UPLOADRECORDING")) {
					Object tag = convertItem.get("tag");
					if (!StringUtils2.isBlank(key)) {
						if (listener != null)
							listener.onRecordingUploaded(tag);
					} else {
						if (listener != null)
							listener.onRecordingUploadFailed(tag);
					}
				}
			}
		}
	}

	@Override
	public PageItem createBoardComment(String comment, String attach, long parentId, String tag) {
		return createComment(comment, null, attach, parentId, tag);
	}
	
	public PageItem createComment(String comment, String bbcode, String resourceId, long parentId, String tag) {
		PageItem ci = null;
		
		if (boardId != null && core != null) {
			// The tag becomes the comment's client uuid and the key used to read the created
			// comment back from comments.
			if (StringUtils2.isBlank(tag))
				tag = UUID.randomUUID().toString();

			UserInfo2.UserInfoBuilder user_builder = UserInfo2.newBuilder();
			
			Comment.CommentBuilder builder = Comment.newBuilder();
			builder.setClientUuid(tag);
			builder.setCreator(user_builder.build());
			
			if (!StringUtils2.isBlank(comment))
				builder.setText(comment);
			
			if (!StringUtils2.isBlank(resourceId))
				builder.setResource(resourceId);
			
			if (!StringUtils2.isBlank(bbcode)) {
				builder.setRichText(bbcode);
				builder.setRichTextFormat(TextFormat.TEXT_FORMAT_BBCODE);
			}
			
			// Only positive parent ids are sent, so 0 or less creates a top-level comment.
			if (parentId > 0)
				builder.setParentSequence(parentId);
			builder.setCreatedTime(System.currentTimeMillis());
			
			Board.BoardBuilder boardBuilder = Board.newBuilder();
			boardBuilder.setId(boardId);
			boardBuilder.addComment(builder.build());
			
			int result;
			if (!StringUtils2.isBlank(resourceId))
				result = core.getRequestSender().createResourceComment(boardBuilder.build(), isStored());
			else
				result = core.getRequestSender().createComment(boardBuilder.build(), isStored());
			
			if (result == 10000) {
				ci = comments.get(tag);
				if (ci == null) {
					log.error("offlineCreateBoardComment, comment not created.");
				}
			} else {
				log.error("offlineCreateBoardComment failed, result=" + result);
			}
		}
		
		return ci;
	}

	/**
	 * The comment is looked up again by id and uuid; the listener is told before it is removed
	 * from the local map.
	 */
	public void deleteComment(PageItem ic) {
		if (ic == null)
			return;
		
		PageItem ci = findComment(ic.getPageId(), ic.getPageIdText());
		if (ci == null)
			return;
		
		deleteCommentOffline(ci);
		if (listener != null)
			listener.onCommentDeleted(ci);
		
		comments.remove(ci.getPageIdText());
	}
	
	public int deleteCommentOffline(PageItem ic) {
		int result = 400;
		if (boardId != null && core != null) {
			String tag = ic.getPageIdText();
			
			Comment.CommentBuilder cb = Comment.newBuilder();
			cb.setSequence(ic.getPageId());
			cb.setClientUuid(tag);
			cb.setDeleted(true);
			
			Board.BoardBuilder builder = Board.newBuilder();
			builder.setId(boardId);
			builder.addComment(cb.build());
			
			result = core.getRequestSender().deleteComment(builder.build());
			if (result == 10000) {
				// After a successful delete the comment is expected to be gone from the cache; its
				// presence is only logged.
				if (comments.get(tag) != null) {
					log.error("offlineDeleteComment, comment not created.");
				}
			} else {
				log.error("offlineDeleteComment failed, result=" + result);
			}
		}
		
		return result;
	
	}
	
	@Override
	public String getPageUrl(PageAssets p, BinderListener listener) {
		if (p == null)
			return null;
		
		// Image pages resolve through the page's own original resource; other pages resolve
		// through the board resource matching the document id. Sequence 0 means there is nothing
		// to fetch.
		if (p.getPageType() == BinderTypes.PageType.PAGE_TYPE_IMAGE) {
			if (!p.getPage().hasOriginalResourceSequence()) {
				return null;
			}
			
			if (p.getPage().getOriginalResourceSequence() == 0) {
				return null;
			}
			
			BoardResource r = SyncMerger.findByLongKeyOrScan(p.getPage().getResourcesList(), p.getPage().getOriginalResourceSequence());
			if (r != null) {
				if (StringUtils2.isBlank(r.getName()))
					return null;
				String resName = "/board/" + getBoardId2() + "/" + p.getPageNumber() + "/" + r.getSequence();
				String url = fetchResourceUrl(r.getName(), resName, listener, p);
				return url;
			}
		} else {
			if (!p.hasDocument())
				return null;
			
			if (p.getDocumentId() == 0) {
				return null;
			}
			
			if (boardData == null || boardData.getBoard() == null)
				return null;
			
			BoardResource r = SyncMerger.findByLongKeyOrScan(boardData.getBoard().getResourcesList(), p.getDocumentId());
			if (r != null) {
				if (StringUtils2.isBlank(r.getName()))
					return null;
				
				String resName = "/board/" + getBoardId2() + "/" + r.getSequence();
				String url = fetchResourceUrl(r.getName(), resName, listener, p);
				return url;
			}
		}
		
		return null;
	}
	
	public String resolveFeedItemKey(Object reFeed) {
		if (boardData == null || boardData.getBoard() == null)
			return null;
		
		FeedItem feedItem = null;
		if (reFeed instanceof FeedItem) {
			feedItem = (FeedItem)reFeed;
		} else if (reFeed instanceof ObjectFeed) {
			feedItem = new FeedItem(core);
			feedItem.setListener((MeetingStore)this);
			feedItem.setFeed((ObjectFeed)reFeed);
		}
		
		if (feedItem == null)
			return null;
		
		BinderTypes.FeedEventType type = feedItem.getFeedType();
		
		if (type == null)
			return null;
		
		switch(type) {
			case FEED_BOARD_COMMENT: {
				
				PageItem comment = feedItem.getCommentItem();
				if (comment == null)
					return null;
				
				long reID = comment.getPageId();
				// A zero sequence means the comment has no server id yet, so it is matched by
				// client uuid instead.
				if (reID == 0) {
					String feedId = comment.getPageIdText();
					if (findCommentByKey(boardData.getBoard().getCommentsList(), feedId) != null) {
						return feedId;
					}
				} else {
					Comment ci = findCommentById(boardData.getBoard().getCommentsList(), reID);
					if (ci != null) {
						return ci.getClientUuid();
					}
				}
			}
			break;
			
			case FEED_PAGES_CREATE: {
				
				BoardResource reBP = feedItem.getFirstPage();
				if (reBP == null) {
					PageAssets p = feedItem.getFirstPageItem();
					if (p == null)
						return null;
					
					long pn = p.getPageNumber();
					if (pn == 0) {
						String uuid = p.getPageUid();
						if (findPageByKey(boardData.getBoard().getPagesList(), uuid) != null)
							return uuid;
					} else {
						Page pi = findPageById(boardData.getBoard().getPagesList(), pn);
						if (pi != null) {
							return pi.getClientUuid();
						}
					}
					return null;
				} else {
					long reId = reBP.getSequence();
					if (reId == 0) {
						return reBP.getClientUuid();
					} else {
						BoardResource bp = findLinkById(boardData.getBoard().getResourcesList(), reId);
						if (bp != null) {
							return bp.getClientUuid();
						}
					}
				}
			}
			break;
			
			case FEED_TODO_COMMENT:
			case FEED_TODO_UPDATE:
			case FEED_TODO_ASSIGN:
			case FEED_TODO_DUE_DATE:
			case FEED_TODO_COMPLETE:
			case FEED_TODO_REOPEN:
			case FEED_TODO_DUE_DATE_ARRIVE:
			case FEED_TODO_CREATE:
			case FEED_TODO_ATTACHMENT:
			case FEED_TODO_CREATE_WITH_RESOURCE:
			case FEED_TODO_DELETE: {
				// get todo id;
				ObjectFeed feed = feedItem.getFeed();
				if (feed == null || !feed.hasBoard() || feed.getBoard().getTodosCount() <= 0) {
					return null;
				} else {
					Todo todo = feed.getBoard().getTodos(0);
					if (!feed.isPersisted()) {
						return todo.getClientUuid();
					} else {
						Todo ti = SyncMerger.findByLongKeyOrScan(boardData.getBoard().getTodosList(), todo.getSequence());
						if (ti != null) {
							return ti.getClientUuid();
						}
					}
				}
			}
			break;
			
			default: {
				return null;
			}
		}
		
		return null;
	}
}
