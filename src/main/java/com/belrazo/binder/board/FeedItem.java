package com.belrazo.binder.board;

import com.belrazo.media.Messages;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.board.BinderTypes.FeedEventType;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.resource.BinderListener;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.MediaStream;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.ResourceStatus;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.Todo;
import com.belrazo.media.Messages.UserInfo2;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FeedItem implements ResponseHandler, EntityLookup, BinderListener
{
	private static final TagLogger log = TagLogger.forClass(FeedItem.class);

	/**
	 * Session whose content manager serves every URL request, and which is handed to each
	 * PageAssets, BoardItem, BoardResource, PageItem, ResourceItem and BoardUserProfile built
	 * here.
	 */
	private BinderSession context = null;
	private Object tag = null;
	private ObjectFeed feed = null;
	/**
	 * Optional source of loaded boards, pages, users and resources, and the target for forwarded
	 * progress and removal events; each use is guarded by a null check except in
	 * getLatestResourceItem.
	 */
	private MeetingStore listener = null;
	/**
	 * Passed as the info argument of the avatar, thumbnail and service-image requests made through
	 * sendRequest.
	 */
	private Object extra = null;
	/**
	 * Returned by buildPageUrl when the latest page resource has a blank file name.
	 */
	private String defaultUrl;
	private String label = null;
	/**
	 * Stored and returned only; the progress callbacks below update the listener and child items,
	 * not this value.
	 */
	private double progress = 0;
	
	public FeedItem(BinderSession context)
	{
		this.context = context;
	}
	
	public double getProgress(){
		return progress;
	}
	
	public void setProgress(double progress){
		this.progress = progress;
	}
	
	public void setListener(MeetingStore aListener){
		this.listener = aListener;
	}
	
	public Object getTag(){
		return this.tag;
	}
	
	public void setTag(Object tag){
		this.tag = tag;
	}
	
	public void setFeed(ObjectFeed feed){
		this.feed = feed;
	}
	
	/**
	 * Maps the feed's protobuf type to BinderTypes by enum constant name, so both enums must share
	 * names; Enum.valueOf throws IllegalArgumentException when a name has no match.
	 */
	public BinderTypes.FeedEventType getFeedType(){
		if(feed != null && feed.hasType()){
			return BinderTypes.FeedEventType.valueOf(feed.getType().name());
		}
		return BinderTypes.FeedEventType.FEED_INVALID;
	}
	
	public long getTimestamp(){
		if(feed != null && feed.hasTimestamp()){
			return feed.getTimestamp();
		}
		return 0;
	}

	/**
	 * Returns the actor's id rather than a display name, and null when the id is blank or there is
	 * no actor.
	 */
	public String getSubjectName(){
		if(feed != null && feed.hasActor()){
			UserInfo2 user = feed.getActor();
			if(!StringUtils2.isBlank(user.getId())){
				return user.getId();
			}
		}
		return null;
	}
	
	/**
	 * Uses the actor's own name when it is present and not blank; otherwise asks the listener for
	 * the feed user's full name. The user email, title and avatar name getters below follow the
	 * same order.
	 */
	public String getUserName(){
		if(feed != null && feed.hasActor()){
			UserInfo2 user = feed.getActor();
			if(user.hasName() && !StringUtils2.isBlank(user.getName())){
				return user.getName();
			}else{
				BoardUserProfile profile = getOwner();
				if(profile != null){
					return profile.getFullName();
				}
			}
		}
		return null;
	}
	
	public String getUserEmail(){
		if(feed != null && feed.hasActor()){
			UserInfo2 user = feed.getActor();
			if(user.hasEmail() && !StringUtils2.isBlank(user.getEmail())){
				return user.getEmail();
			}else{
				BoardUserProfile profile = getOwner();
				if(profile != null){
					return profile.getUserEmail();
				}
			}
		}
		return null;
	}
	
	public String getUserTitle(){
		if(feed != null && feed.hasActor()){
			UserInfo2 user = feed.getActor();
			if(user.hasTitle() && !StringUtils2.isBlank(user.getTitle())){
				return user.getTitle();
			}else{
				BoardUserProfile profile = getOwner();
				if(profile != null){
					return profile.getTitle();
				}
			}
		}
		return null;
	}
	
	public String getUserAvatarName(){
		if(feed != null && feed.hasActor()){
			UserInfo2 user = feed.getActor();
			if(user.hasAvatarName() && !StringUtils2.isBlank(user.getAvatarName())){
				return user.getAvatarName();
			}else{
				BoardUserProfile profile = getOwner();
				if(profile != null){
					return profile.getAvatarName();
				}
			}
		}
		return null;
	}

	
	/**
	 * Builds a URI only for service actors. The name is URL-encoded for the path, so a name "My
	 * Bot" gives "/images/service/My+Bot.png", while the unencoded name is passed as the request
	 * name. It returns null on a blank name, an empty download result or a malformed URI.
	 */
	public URI getServiceImageUri(){
		if(feed != null && feed.hasActor()){
			UserInfo2 user = feed.getActor();
			if(user.getType() == com.belrazo.media.Messages.UserType.USER_TYPE_SERVICE){
				String relativeUrl = null;
				String name = user.getName();
				if(!StringUtils2.isBlank(name)){
					// URL encode
					try {
						name =  URLEncoder.encode(name, "utf-8");
					} catch (UnsupportedEncodingException e){
						// If the encoding is rejected, the name stays unencoded and the request
						// still goes ahead.
						log.error(e.toString());
					}					
					// Build relative url
					relativeUrl = "/images/service/" + name + ".png";
					// Resolve url
					String url = sendRequest(user.getName(), relativeUrl, extra);
					if(url != null && url.length() > 0){
						try {
							return new URI(url);
						} catch (URISyntaxException e) {
							log.errorWithThrowable(e.getMessage(), e);
						} 
					}
				}
			}
		}
		return null;
	}
	
	// User avatar from the actor's streams, else from the owner profile
	public URI getAvatarUri(){
		// Requires both an actor and a board, because the request path contains the board id.
		if(feed != null && feed.hasActor() && feed.hasBoard()){
			UserInfo2 user = feed.getActor();
			if(user.getType() == com.belrazo.media.Messages.UserType.USER_TYPE_SERVICE){
				return getServiceImageUri();
			}else{
				long aStreamId = 0;
				// Picks the first nonzero of the primary, alternate and fallback stream ids. For
				// example, streamId 0 and altStreamId 7 select stream 7 from the actor's streams;
				// if all three are 0, the lookup is done with key 0.
				if(user.hasStreamId() || user.hasAltStreamId() || user.hasFallbackStreamId()){
					aStreamId = feed.getActor().getStreamId();
					
					if(aStreamId == 0){
						aStreamId = feed.getActor().getAltStreamId();
					}

					if(aStreamId == 0){
						aStreamId = feed.getActor().getFallbackStreamId();
					}

					MediaStream mediaByLongId = SyncMerger.findByLongKey(feed.getActor().getStreams(), aStreamId);
					if(mediaByLongId != null){
						String name = mediaByLongId.getName();
						// A stream without a name is requested under the actor id plus the feed's
						// update count, such as "u1_3" for actor u1 with update count 3.
						if((name == null || name.length() == 0) && feed.hasActor()){
							name = feed.getActor().getId() + "_" + feed.getUpdateCount();
						}
							if(listener != null){
								BoardUserProfile profile = listener.getFeedUser(this);
								if(profile != null){
									// The path takes the form
									// /board/<boardId>/user/<boardUserId>/<streamId>, and the
									// board user id comes from the listener's feed user. Without a
									// listener or a profile, this branch returns null and does not
									// fall back to the owner's avatar.
									String url = sendRequest(name, "/board/" + feed.getBoard().getId() + "/user/" + profile.getBoardUserId() + "/" + mediaByLongId.getId(), extra);
									if(url != null && url.length() > 0){
										try {
											return new URI(url);
										} catch (URISyntaxException e) {
											log.errorWithThrowable(e.getMessage(), e);
										} 
									}
								}
							}
					}
				}else{
					// Only an actor with none of the three stream ids falls back to the owner
					// profile's avatar.
					BoardUserProfile profile = getOwner();
					if(profile != null){
						return profile.getAvatarUri();
					}
				}
			}
		}
		return null;
	}
	

	// Thumbnail from the actor's primary stream, else from the owner profile
	public URI getThumbnailUri(){
		if(feed != null && feed.hasActor() && feed.hasBoard()){
			UserInfo2 user = feed.getActor();
			if(user.getType() == com.belrazo.media.Messages.UserType.USER_TYPE_SERVICE){
				return getServiceImageUri();
			}else{
				long aStreamId = 0;
				if(user.hasStreamId() || user.hasAltStreamId() || user.hasFallbackStreamId()){
					// The lookup key is the primary stream id alone; unlike getAvatarUri, a zero
					// primary id is not replaced by the alternate or fallback id.
					aStreamId = feed.getActor().getStreamId();
					feed.getActor().getAltStreamId();
					feed.getActor().getFallbackStreamId();
					
					MediaStream mediaByLongId = SyncMerger.findByLongKey(feed.getActor().getStreams(), aStreamId);
					if(mediaByLongId != null){
						String name = mediaByLongId.getName();
						if((name == null || name.length() == 0) && feed.hasActor()){
							name = feed.getActor().getId() + "_" + feed.getUpdateCount();
						}
							if(listener != null){
								BoardUserProfile profile = listener.getFeedUser(this);
								if(profile != null){
									String url = sendRequest(name, "/board/" + feed.getBoard().getId() + "/user/" + profile.getBoardUserId() + "/" + mediaByLongId.getId(), extra);
									if(url != null && url.length() > 0){
										try {
											return new URI(url);
										} catch (URISyntaxException e) {
											log.errorWithThrowable(e.getMessage(), e);
										} 
									}
								}
							}
					}
				}else{
					BoardUserProfile profile = getOwner();
					if(profile != null){
						return profile.getUserThumbUri();
					}
				}
			}
		}
		return null;
	}
	
	
	// Binder associated with this feed item
	public BoardItem getBoard(){
		if(feed != null && feed.hasBoard()){
			Board board = null;
			// A set listener takes precedence over the board snapshot embedded in the feed. If the
			// listener returns null, no BoardItem is built.
			if(listener != null){
				board = listener.getLoadedBoard(this);
			}else{
				board = feed.getBoard();
			}
			if(board != null){
				// A new BoardItem is built on each call, with this item as its avatar loader, so
				// its avatar requests go through this feed item.
				BoardItem binder = new BoardItem(context);
				binder.setAvatarLoader(this);
				binder.setBoard(board);
				return binder;
			}
		}
		return null;
	}
	
	// Binder id associated with this feed item
	public String getBoardId(){
		String id = null;
		// The embedded board id wins when it is not blank; otherwise the listener's session key is
		// used, so a result can come back even without a feed.
		if(feed != null && feed.hasBoard() && !StringUtils2.isBlank(feed.getBoard().getId())){
			id = feed.getBoard().getId();
		}else{
			if(listener != null){
				id = listener.getSessionKey();
			}
		}
		return id;
	}
	
	// Binder title associated with this feed item
	public String getBoardTitle(){
		String title = null;
		if(feed != null && feed.hasBoard()){
			Board board = null;
			// A title in the embedded board is used as it stands. Only when it is missing is the
			// listener's loaded board asked, and that may give null.
			if(!feed.getBoard().hasTitle()){
				if(listener != null){
					board = listener.getLoadedBoard(this);
				}else{
					board = feed.getBoard();
				}
			}else{
				board = feed.getBoard();
			}
			if(board != null){
				title = board.getTitle();
			}
		}
		return title;
	}
	
	// Pages
	public List<PageAssets> getPages(){
		List<PageAssets> corePages = null;		
		if(feed != null && feed.hasBoard()){
			Board board = feed.getBoard();
			corePages = new ArrayList<PageAssets>();
			for (Page aPage : board.getPageList()){
				PageAssets page = null;
				// Reuses the listener's page that matches guid and sequence id, so existing load
				// state is kept. Otherwise it builds a new PageAssets that loads through this
				// item. The list is empty when the board has no pages, and null without a board.
				if(listener != null){
					page = listener.findPage(aPage.getGuid(), aPage.getSequenceId());		
				}
				if(page == null){
					page = new PageAssets(this.context);
					page.setLoader((ResponseHandler) this);
					page.setPage(aPage, board.getId());
				}
				corePages.add(page);
 			}
		}
		return corePages;
	}
	
	// Engine request handler
	@Override
	public String sendRequest(String url, String func, Object info){
		// Every request made here passes this item as the listener argument of download, together
		// with the caller's info object.
		return context.getContentManager().download(url, func, this, info);
	}
	
	
	// EntityLookup methods
	@Override
	public Messages.BoardResource getBoardById(long aentryId){
		// Searches only the resources embedded in the feed's board, matched by their long key.
		if(feed != null && feed.hasBoard() && feed.getBoard().getResourceCount() > 0){
			return SyncMerger.findByLongKey(feed.getBoard().getResourceList(), aentryId);
		}
		return null;
	}
	
	@Override
	public Messages.BoardResource getBoardByGuid(long aFileId){
		// Despite the name, this looks up the long id among the resources of the embedded board's
		// first page only.
		if(feed != null && feed.hasBoard() && feed.getBoard().getPageCount() > 0){
			Page page = feed.getBoard().getPage(0);
			if(page.getResourceCount() != 0){
				return SyncMerger.findByLongKeyOrScan(page.getResourceList(), aFileId);
			}
		}
		return null;
	}
	
	@Override
	public Messages.BoardResource getBoardByToken(String aToken){
		return null;
	}
	
	// BinderListener methods	
	@Override
	public void onProgress(Object item, String cls, long current, long total){
		// Each branch checks the runtime type of the item, so the order matters only where one
		// type could extend another.
		if (item instanceof FeedItem) {
			// Feed item progress
			FeedItem feedItem = (FeedItem) item;
			if (this.listener != null) {
				// A FeedItem reports its own range. In the branches below, PageAssets and PageItem
				// progress is reported under this item, while a BoardResource is reported as
				// itself.
				this.listener.updateRange(feedItem, current, total);
			}
		} else if (item instanceof PageAssets) {
			// Page item progress
			PageAssets assets = (PageAssets) item;
			// The fraction is current divided by total in floating point; for example, 25 of 100
			// gives 0.25.
			assets.setLoadingProgress(current *  1.0 / total);
			if (this.listener != null) {
				this.listener.updateRange(this, current, total);
			}
		}else if(item instanceof PageItem){
			PageItem pageItem = (PageItem)item;
			pageItem.setProgress(current *  1.0 / total);
			if(this.listener != null){
				this.listener.updateRange(this, current, total);
			}
		}else if(item instanceof BoardResource){
			BoardResource resource = (BoardResource) item;
			resource.setProgress(current * 1.0 / total);
			if(this.listener != null){
				this.listener.updateItem(resource, current, total);
			}
		}
	}
	
	@Override
	public void onDone(Object item, String cls) {
		// Only resource downloads are handled: the resource's loading state is reset and the
		// resource is handed to the listener's addItem.
		if (item instanceof BoardResource) {
			BoardResource resource = (BoardResource) item;
			resource.resetLoading();
			if(this.listener != null){
				this.listener.addItem(resource);
			}
		}
	}
	
	@Override
	public void onRemoved(Object item, String cls, String reason){
		// All removal handling, including the child's own reset or mark, is skipped when no
		// listener is set.
		if(this.listener != null){
			if(item instanceof FeedItem){
				this.listener.removePage((FeedItem) item);
			}else if(item instanceof PageAssets){
				// Removing a page child removes this whole feed item from the listener, not only
				// the page.
				PageAssets pageAssets = (PageAssets)item;
				pageAssets.resetLoading();
				this.listener.removePage(this);
			}else if(item instanceof PageItem){
				PageItem pageItem = (PageItem)item;
				pageItem.markRemoved();
				this.listener.removePage(this);
			}else if(item instanceof BoardResource){
				BoardResource resource = (BoardResource)item;
				resource.resetLoading();
				if(this.listener != null){
					this.listener.removeItem(resource);
				}
			}
		}
	}
	
	@Override
	public void onDataChanged(Object item, String cls, String reason, OfflineRequest request, ClientResponse info){
		
	}
	
	@Override
	public BoardUserProfile findByName(String userName){
		if(feed != null && feed.hasActor()){
			// Matches only the feed's actor id; that actor's profile comes from the listener, so
			// the result is null without a listener.
			if(feed.getActor().getId().equals(userName)){
				if(listener != null){
					return listener.getFeedUser(FeedItem.this);
				}
			}
		}
		return null;
	}
	
	@Override
	public BoardUserProfile findById(long aUserId){
		return null;
	}
	
	@Override
	public PageAssets findItem(long aPageId){
		return null;
	}
	
	@Override
	public BoardPageAssets findGroup(long aGroupId){
		return null;
	}
	
	@Override
	public long getIdOf(PageAssets pageAssets){
		// Page numbers serve as ids here, and a null page maps to 0.
		return pageAssets == null ? 0 : pageAssets.getPageNumber();
	}
	
	
	// Helper APIs
	
	// Resource of a page create or email receive feed
	public Messages.BoardResource getPageFeedItemResource(){
		if(feed != null && feed.hasBoard()){
			Board board = feed.getBoard();
			// Only page-create and email-receive feeds carry a resource; other types give null.
			if(getFeedType() == FeedEventType.FEED_PAGES_CREATE || getFeedType() == FeedEventType.FEED_EMAIL_RECEIVE){
				Messages.BoardResource boardResource = board.getResourceCount() > 0 ? board.getResource(0) : null;
				if(boardResource != null){
					// A resource whose id is 0 is returned from the feed directly. A resource with
					// any other id is looked up through the listener, which gives null when there
					// is no listener.
					if(boardResource.getId() == 0)
						return boardResource;
				}
				
				if(listener != null && boardResource != null){
					return listener.findResource(boardResource.getId());
				}
			}
		}
		return null;
	}
	
	
	// Check content empty or no
	public boolean hasContent(){
		Messages.BoardResource resource = getPageFeedItemResource();
		// True only when the feed resource exists and has a non-blank file name.
		return resource != null && (resource == null || !StringUtils2.isBlank(resource.getFileName()));
	}
	
	// Get first page file type
	public com.belrazo.media.Messages.PageType getFirstPageKind(){
		Messages.BoardResource resource = getPageFeedItemResource();
		return resource != null ? resource.getFileType() : null;
	}
	
	// Get count of pages
	public int getPageCount(){
		Messages.BoardResource resource = getPageFeedItemResource();
		return resource != null ? resource.getPageCount() : 0;
	}
	
	// Get count of updates
	public long getSubCount(){
		// The update count as stored, or 0 when it is unset or there is no feed.
		return feed != null && feed.hasUpdateCount() ? feed.getUpdateCount() : 0;
	}
	
	// Get first page title
	public String getFirstPageTitle(){
		Messages.BoardResource resource = getPageFeedItemResource();
		return resource != null ? resource.getTitle() : null;
	}

	// Get first page id
	public long getFirstPageId(){
		Messages.BoardResource resource = getPageFeedItemResource();
		return resource != null ? resource.getId() : 0;
	}
	
	// Is the first page flagged
	public boolean isFirstPageFlagged(){
		boolean flagged = false;
		// Requires content, a positive resource id and a listener; the flag is whatever the
		// listener's hasBinder reports for that id.
		if(hasContent()){
			long pageId = getFirstPageId();
			if(pageId > 0){
				if(listener != null){
					flagged = listener.hasBinder(pageId);
				}
			}
		}
		return flagged;
	}
		
	// Get last page file info
	public Messages.BoardResource getLatestPage(){	
		if(listener != null){
			return listener.getPageBinder(this);
		}
		return null;
	}
	
	// Wrap the latest resource in a board resource item
	public BoardResource getLatestResourceItem(){
		// Calls the listener without a null check, so setListener must come first. The wrapper
		// resolves its URLs through this item and is bound to getBoardId.
		Messages.BoardResource latest = listener.getPageBinder(this);
		BoardResource resource = null;
		if(latest != null){
			resource = new BoardResource(context);
			resource.setResolver(this);
			resource.setResource(latest, getBoardId());
		}
		return resource;
	}
	
	
	// Pages item
	public PageAssets getFirstPageItem(){
		PageAssets pageAssets = null;
		if(feed != null && feed.hasBoard() && feed.getBoard().getPageCount() != 0){
			FeedEventType type = getFeedType();
			// The same six page and email types as createPageItem. A first page with details is
			// built locally; a page without details is taken from the listener, matched by guid
			// and sequence id.
			if(type == FeedEventType.FEED_PAGES_CREATE || 
				type == FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION || 
				type == FeedEventType.FEED_PAGES_ANNOTATION || 
				type == FeedEventType.FEED_PAGES_UPDATE || 
				type == FeedEventType.FEED_PAGES_COMMENT || 
				type == FeedEventType.FEED_EMAIL_RECEIVE){
				Page page = feed.getBoard().getPage(0);
				if(page != null ){
					if (page.hasDetails()){
						pageAssets = new PageAssets(this.context);
						pageAssets.setLoader((ResponseHandler) this);
						pageAssets.setPage(page, this.getBoardId());						
					} else if (listener != null) {					
						pageAssets = listener.findPage( page.getGuid(), page.getSequenceId());
					}
				}
			}
		}
		return pageAssets;
	}
	
	// Create Pages item
	public PageAssets createPageItem(){
		PageAssets pageAssets = null;
		if(feed != null && feed.hasBoard() && feed.getBoard().getPageCount() != 0){
			FeedEventType type = getFeedType();
			if(type == FeedEventType.FEED_PAGES_CREATE || 
				type == FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION || 
				type == FeedEventType.FEED_PAGES_ANNOTATION || 
				type == FeedEventType.FEED_PAGES_UPDATE || 
				type == FeedEventType.FEED_PAGES_COMMENT || 
				type == FeedEventType.FEED_EMAIL_RECEIVE){
				Page page = feed.getBoard().getPage(0);
				if(page != null ){
					// Unlike getFirstPageItem, this always builds a new PageAssets, whether or not
					// the page has details.
					pageAssets = new PageAssets(this.context);
					pageAssets.setLoader((ResponseHandler) this);
					pageAssets.setPage(page, this.getBoardId());
				}
			}
		}
		return pageAssets;
	}
	
	// Comment item of a board comment feed
	public PageItem getCommentItem(){
		PageItem pageItem = null;
		if(feed != null && feed.hasBoard()){
			FeedEventType type = getFeedType();
			if(type == FeedEventType.FEED_BOARD_COMMENT){
				Comment comment = feed.getBoard().getCommentCount() > 0 ? feed.getBoard().getComment(0) : null;
				if(comment != null){
					// A comment with text or a resource is loaded locally, with this item as both
					// handlers. A bare reference is resolved through the listener by guid and
					// sequence id.
					if(comment.hasText() || comment.hasResource()){
						pageItem = new PageItem(context);
						pageItem.setHandlers(this, this);
						pageItem.load(comment, this.getBoardId(), 0);
					}else{
						if(listener != null){
							pageItem = listener.findComment(comment.getGuid(), comment.getSequenceId());
						}
					}
				}
			}
		}
		return pageItem;
	}
	
	// Comment item
	public PageItem getComment(){
		// Board-comment feeds use their embedded comment; every other type asks the listener.
		if(getFeedType() == FeedEventType.FEED_BOARD_COMMENT) return getCommentItem();
		if(listener != null){
			return listener.getPageComment(this);
		}
		return null;
	}
	
	// Count of comments
	public int getCommentCount(){
		if(listener != null){
			// The count is the listener's page index for this item.
			return listener.getPageIndex(this);
		}
		return 0;
	}
	
	public BoardUserProfile getPrimaryMember(){
		BoardUserProfile profile = null;
		if(feed != null && feed.getBoard() != null){
			BoardUser primaryUser = null;
			if(feed.getBoard().getUserCount() > 0){
				primaryUser = feed.getBoard().getUser(0);
				// A first board user that carries a user or group becomes a new profile; otherwise
				// the listener's page creator is used.
				if(primaryUser.hasUser() || primaryUser.hasGroup()){
					profile = new BoardUserProfile(context);
					profile.setUrlResolver(this);
					profile.setBoardUser(primaryUser, this.getBoardId());
				}else{
					if(listener != null){
						profile = listener.getPageCreator(this);
					}
				}
			}
			// With no board users, or when both lookups give null, the owner profile is the
			// fallback. A profile found here is bound again to the first board user; the owner
			// fallback is not.
			if(profile == null){
				profile = getOwner();
			}else{
				if(primaryUser != null){
					profile.setBoardUser(primaryUser, this.getBoardId());
				}
			}
		}
		return profile;
	}
	
	public List<BoardUserProfile> getMembers(){
		List<BoardUserProfile> members = null;
		if(feed != null && feed.getBoard() != null){
			members = new ArrayList<BoardUserProfile>();
			if(feed.getBoard().getUserCount() > 0){
				BoardUserProfile profile = null;
				// Board users with a user or group become new profiles, and the rest are looked up
				// in the listener by board user id. Each profile found is bound to its board user
				// and added in list order.
				for (BoardUser boardUser : feed.getBoard().getUserList()){
					if(boardUser.hasUser() || boardUser.hasGroup()){
						profile = new BoardUserProfile(this.context);
						profile.setUrlResolver(this);
						profile.setBoardUser(boardUser, this.getBoardId());
					}else{
						if(listener != null){
							profile = listener.findFeedMember(this, boardUser.getId());
						}
					}
					if(profile != null){
						profile.setBoardUser(boardUser, this.getBoardId());
						members.add(profile);
					}
				}
			}
			// An empty result, from no board users or from lookups that found nothing, falls back
			// to the owner alone. The list is null only when there is no feed.
			if(members.size() == 0){
				BoardUserProfile profile = getOwner();
				if(profile != null){
					members.add(profile);
				}
			}
		}
		return members;
	}
	
	/**
	 * This listener parameter hides the field: the download callbacks go to the caller's listener,
	 * while getLatestPage still uses the field. The result is null with no latest page, and
	 * defaultUrl when the latest page has a blank file name.
	 */
	public String buildPageUrl(BinderListener listener){
		String url = null;
		Messages.BoardResource resource = getLatestPage();
		if(resource != null){
			if(StringUtils2.isBlank(resource.getFileName())){
				url = defaultUrl;
			}else{
				Messages.BoardResource global = getPageFeedItemResource();
				String urlFormat = null;
				// When the feed resource has a file name, the path is
				// /board/<boardId>/<resourceId>.
				if(global != null && (global == null || !StringUtils2.isBlank(global.getFileName()))){
					urlFormat = "/board/" + this.getBoardId() + "/" + resource.getId();
				}else{
					PageAssets pageAssets = this.getFirstPageItem();
					if(pageAssets == null){
						return url;
					}
					// Image pages put the page number in the path, for example /board/B/4/9 for
					// page 4 and resource 9. Other page types use /board/B/9, and no first page
					// item gives null.
					if(pageAssets.getPageType() == PageType.PAGE_TYPE_IMAGE){
						urlFormat = "/board/" + this.getBoardId() + "/" + pageAssets.getPageNumber() + "/" + resource.getId();
					}else{
						urlFormat = "/board/" + this.getBoardId() + "/" + resource.getId();
					}
				}
				url = resolveUrlFor(resource.getFileName(), urlFormat, listener, this);	
			}
		}
		return url;
	}
	
	public void select(){
		if(listener != null){
			// Selection state lives in the listener, through setFlag; without a listener these
			// calls do nothing.
			listener.setFlag(this, true);
		}
	}
	
	public void deselect(){
		if(listener != null){
			listener.setFlag(this, false);
		}
	}
	
	public BoardUserProfile getOwner(){
		BoardUserProfile profile = null;
		if(listener != null){
			// The owner is the listener's feed user and is null without a listener. Every profile
			// fallback above goes through here.
			profile = listener.getFeedUser(this);
		}
		return profile;
	}
	
	public ObjectFeed getFeed(){
		return feed;
	}
	
	public boolean hasChanges(){
		// Reads the feed without a null check, so setFeed must come first; this is true only for a
		// positive update count.
		return feed.hasUpdateCount() && feed.getUpdateCount() > 0;
	}
	
	
	// Internal APIs
	public String resolveUrlFor(String fileName, String relativeUrl, BinderListener listener, Object tag){
		// Like sendRequest, but the caller picks the listener and tag that go to download.
		return this.context.getContentManager().download(fileName, relativeUrl, listener, tag);
	}
	
	public PageItem getReplyItem(){
		if(listener != null){
			return listener.getTodoComment(this);
		}		
		return null;
	}
	
	
	// Email feed helper functions
	
	// Get if is email receive
	public boolean isEmailReceive(){
		FeedEventType type = getFeedType();
		// Compares against the mapped feed type, which is FEED_INVALID when the feed or its type
		// is missing.
		return type != null && type == FeedEventType.FEED_EMAIL_RECEIVE;
	}
	
	// Get email subject
	public String getEmailSubject(){
		// All four email getters return a field of the feed resource, and only for email-receive
		// feeds; they give null otherwise or when the resource cannot be found.
		if(isEmailReceive()){
			Messages.BoardResource resource = getPageFeedItemResource();
			if(resource != null){
				return resource.getEmailSubject();
			}
		}
		return null;
	}
	
	// Get email body
	public String getEmailBody(){
		if(isEmailReceive()){
			Messages.BoardResource resource = getPageFeedItemResource();
			if(resource != null){
				return resource.getEmailBody();
			}
		}
		return null;
	}
	
	// Get email from
	public String getEmailFrom(){
		if(isEmailReceive()){
			Messages.BoardResource resource = getPageFeedItemResource();
			if(resource != null){
				return resource.getEmailFrom();
			}
		}
		return null;
	}
	
	// Get email recipient
	public String getEmailRecipient(){
		if(isEmailReceive()){
			Messages.BoardResource resource = getPageFeedItemResource();
			if(resource != null){
				return resource.getEmailTo();
			}
		}
		return null;
	}
	
	// Get email other page uploaded
	public List<BoardResource> getOtherPageItems(){
		List<BoardResource> globaPages = null;
		if(feed != null && feed.hasBoard() && feed.getBoard().getResourceCount() >= 1 && isEmailReceive()){
			globaPages = new ArrayList<BoardResource>();
			Messages.BoardResource boardItem = feed.getBoard().getResource(0);
			// Skip the first resource of the feed
			List<Messages.BoardResource> itemPages = feed.getBoard().getResourceList();
			for (Messages.BoardResource page : itemPages){
				// Skips the first resource by id, so any other resource sharing that id is skipped
				// too. Without a listener nothing is added.
				if(page.getId() != boardItem.getId() && listener != null){
					// Each other resource is taken from the listener by id rather than from the
					// feed, then wrapped and bound to the embedded board id. The list is null
					// unless this is an email feed with at least one resource.
					Messages.BoardResource resource = listener.findResource(page.getId());
					if(resource != null){
						BoardResource boardResource = new BoardResource(context);
						boardResource.setResolver(this);
						boardResource.setResource(resource, feed.getBoard().getId());
						globaPages.add(boardResource);
					}
				}
			}
		}
		return globaPages;
	}
	
	// Get pages by email revision
	public List<PageAssets> getPagesByRevision(long revision){
		List<PageAssets> pageItems = null;
		if(feed != null && feed.hasBoard() && feed.getBoard().getResourceCount() >= 1 && feed.getBoard().getPageCount() >= 1){
			if(isEmailReceive()){
				pageItems = new ArrayList<PageAssets>();
				List<Page> pages = feed.getBoard().getPageList();
				for (Page page : pages){
					// Pages are matched by guid alone, with a null sequence id, and only those
					// whose revision equals the requested one are kept. The result is null unless
					// this is an email feed whose board has at least one resource and one page.
					PageAssets pageAssets = listener != null ? listener.findPage(page.getGuid(), null) : null;
					if(pageAssets != null && pageAssets.getRevision() == revision){
						pageItems.add(pageAssets);
					}
				}
			}
		}
		return pageItems;
	}
	
	
	// Todo helper functions
	
	public boolean isTodoFeed(){
		FeedEventType type = getFeedType();
		return type != null && (type == FeedEventType.FEED_TODO_CREATE || 
				type == FeedEventType.FEED_TODO_CREATE_WITH_RESOURCE || 
				type == FeedEventType.FEED_TODO_UPDATE ||
				type == FeedEventType.FEED_TODO_DELETE || 
				type == FeedEventType.FEED_TODO_ASSIGN || 
				type == FeedEventType.FEED_TODO_COMMENT ||
				type == FeedEventType.FEED_TODO_ATTACHMENT || 
				type == FeedEventType.FEED_TODO_DUE_DATE ||
				type == FeedEventType.FEED_TODO_COMPLETE || 
				type == FeedEventType.FEED_TODO_REOPEN || 
				type == FeedEventType.FEED_TODO_DUE_DATE_ARRIVE);
	}
	
	public ResourceItem getTodoItem(){
		ResourceItem todoItem = null;
		if(feed != null && feed.hasBoard() && feed.getBoard().getTodoCount() >= 1 && isTodoFeed()){
			Todo todo = feed.getBoard().getTodo(0);
			if(this.listener != null){
				todoItem = this.listener.findTodo( todo.getGuid(), todo.getSequenceId());
			}
			if(todoItem != null){
				todoItem.updateResource(todo);
			}else{
				todoItem = new ResourceItem(this.context);
				todoItem.bindWithIndex(this, this, feed.getBoard().getId());
				todoItem.setResource(todo);
			}
		}
		return todoItem;
	}

	/** Sequence of the feed on its board, 0 without a feed. */
	public long getSequence(){
		return feed != null ? feed.getSequence() : 0L;
	}

	public long getId(){
		// The feed sequence doubles as this item's id, so two items without a feed both report 0.
		return getSequence();
	}

	public ResourceStatus getResourceStatus(){
		com.belrazo.media.Messages.BoardResource resource = getPageFeedItemResource();
		// The status of the page-create or email-receive resource, or null for other feed types or
		// when the resource cannot be found.
		return resource != null ? resource.getStatus() : null;
	}

	/** The file resource the feed is about, as the chat row shows it. */
	public com.belrazo.media.Messages.BoardResource getFileResource(){
		return getPageFeedItemResource();
	}
}
