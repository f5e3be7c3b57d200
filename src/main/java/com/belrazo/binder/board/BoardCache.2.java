package com.belrazo.binder.board;

import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/** manage resources (team members, pages and groups, feed items, tasks) */
public class BoardCache extends BoardBase2 {
	private static final TagLogger log = TagLogger.getLogger(BoardCache.class);

	protected BoardListener listener = null;

	protected ConcurrentHashMap<String, PageAssets> pagesByUuid = new ConcurrentHashMap<String, PageAssets>();
	protected ConcurrentHashMap<Long, PageAssets> pagesById = null;
	private ConcurrentHashMap<String, BoardPageAssets> attachmentsByName = new ConcurrentHashMap<String, BoardPageAssets>();
	private ConcurrentHashMap<String, BoardBase> groups = new ConcurrentHashMap<String, BoardBase>();

	private ConcurrentHashMap<String, AbstractSessionController> feedsByUuid = new ConcurrentHashMap<String, AbstractSessionController>();

	protected ConcurrentHashMap<Long, BoardUserProfile> membersById = new ConcurrentHashMap<Long, BoardUserProfile>();

	private ConcurrentHashMap<String, ResourceItem> tasks = new ConcurrentHashMap<String, ResourceItem>();

	protected ConcurrentHashMap<String, PageItem> comments = new ConcurrentHashMap<>();

	protected ConcurrentHashMap<String, FeedItem> feedItems = new ConcurrentHashMap<>();
	protected ConcurrentHashMap<Long, FeedItem> feedItemsByCommentId = new ConcurrentHashMap<>();
	protected ConcurrentHashMap<String, List<FeedItem>> feedItemsByKey = new ConcurrentHashMap<>();
	protected ConcurrentHashMap<Long, FeedItem> feedItemsById = new ConcurrentHashMap<>();

	private boolean loaded = false;

	private long boardId2 = 0;
	private String boardTitle = "";
	private String boardTitle2 = "";
	private boolean lastFlag = false;

	@Override
	public void onKeyQueue(String key, OfflineRequestQueue tq) {
		log.debug("onObjectLoaded, board id=" + key);
		// A null queue means loading failed. On success the superclass state is applied first,
		// then caches are rebuilt before listeners are told.
		if (tq == null) {
			if (listener != null) {
				listener.onLoadFailed();
			}
		} else {
			super.onKeyQueue(key, tq);
			rebuild(true, true);
			notifyListener(true);
			if (listener != null) {
				listener.onBoardChanged();
			}
		}
	}

	@Override
	public void onKeyQueueFailed(String key, OfflineRequestQueue tq) {
		if (tq != null && listener != null) {
			listener.onLoadComplete();
		}
	}

	@Override
	public void onKeyResult(String key, com.belrazo.media.Messages.ClientResponse ri) {
		log.error("onObjectLoadFailed, key=" + key);
		if (listener != null) {
			listener.onDataReset();
			listener.onLoadFailed();
		}
	}

	@Override
	public void onKeyState(String key, com.belrazo.media.Messages.SerializableMessage e) {
		// first event must be board object
		if (e.getBoard() == null) {
			return;
		}

		// wait for object loading complete
		if (boardObject == null || boardObject.getBoard() == null) {
			return;
		}

		// back up the current ordering before applying changes
		Vector<RankedItem> srcRanks = new Vector<RankedItem>();
		synchronized (rankedItems) {
			for (RankedItem r : rankedItems) {
				RankedItem r2 = new RankedItem();
				r2.setValues(r.getOrder(), r.getLabel(), r.getScore());
				srcRanks.add(r2);
			}
		}
		// Page and member counts are compared after all changes are applied; any difference fires
		// a single onBoardChanged instead of one per item.
		int srcGrpCount = pagesByUuid.size();
		int srcMem = membersById.size();
		Vector<RankedSourceItem> srcRankSource = new Vector<RankedSourceItem>();
		synchronized (rankedSources) {
			for (RankedSourceItem r : rankedSources) {
				RankedSourceItem r2 = new RankedSourceItem();
				r2.setValues(r.getOrder(), r.getSource(), r.getScore());
				srcRankSource.add(r2);
			}
		}

		// The backups of rank order, page count and member count must be taken before the
		// superclass applies the event, because the comparisons further down need the state from
		// before this event.
		super.onKeyState(key, e);

		com.belrazo.media.Messages.Board b = e.getBoard();

		// extract feeds
		applyFeedElements(b);

		// Extract groups
		if (b.getGroupCount() > 0) {
			for (com.belrazo.media.Messages.PageGroup pageGroup : b.getGroups()) {
				if (pageGroup.isDeleted() || StringUtils2.isBlank(pageGroup.getClientUuid()))
					continue;

				BoardPageAssets group = attachmentsByName.get(pageGroup.getClientUuid());
				if (group != null) {
					group.setPageRef(pageGroup);
					if (listener != null) {
						listener.onGroupUpdated(group);
					}
				} else {
					group = new BoardPageAssets(context);
					group.setPageRef(pageGroup);
					attachmentsByName.put(pageGroup.getClientUuid(), group);

					log.debug("group created, group clientUuid=" + pageGroup.getClientUuid());
				}
			}
		}

		// handle page creation/move/deletion
		if (b.getPageCount() != 0) {
			for (com.belrazo.media.Messages.Page pe : b.getPages()) {
				String pckey = pe.getClientUuid();
				com.belrazo.media.Messages.Page pgObject = null;
				if (boardObject.getBoard().getPageCount() > 0)
					pgObject = findPageByKey(boardObject.getBoard().getPages(), pckey);
				// A page missing from the loaded board is accepted only as a deletion; the
				// incoming page then stands in for it.
				if (pgObject == null) {
					if (pe.isDeleted()) {
						pgObject = pe;
					} else {
						log.error("page clientuuid=" + pckey + " not found");
						continue;
					}
				}

				PageAssets c = null;
				if (pagesByUuid.size() > 0) {
					c = pagesByUuid.get(pckey);
				}
				if (c == null) { // page not found
					if (!pgObject.isDeleted()) { // page created
						c = new PageAssets(context);
						c.setOwner(this);
						c.setPage(pgObject, responseHandler);
						pagesByUuid.put(pckey, c);
						if (pagesById != null && pgObject.getPageId() > 0)
							pagesById.put(pgObject.getPageId(), c);

						BoardPageAssets g = findGroupOfPage(c);
						if (g != null) {
							// A count of 1 right after adding means this page made the group
							// non-empty, so the group appears for the first time rather than being
							// updated.
							if (loadPagesIntoGroup(g) == 1) { // group has only
																// one page
																// (the new
																// created)
								log.debug("group got first page, group clientUuid=" + g.getSourceId()
										+ ", page clientUuid=" + pckey);
								if (listener != null) {
									listener.onGroupAdded(g);
								}
							} else { // group created before
								log.debug("group got page, group clientUuid=" + g.getSourceId() + ", page clientUuid="
										+ pckey);
								if (listener != null) {
									listener.onGroupUpdated(g);
								}
							}
						} else {
							log.debug("page created, page clientUuid=" + pckey);
							if (listener != null) {
								listener.onPageCreated(c);
							}
						}
					}
				} else { // page found
					if (pgObject.isDeleted()) {
						BoardPageAssets g = findGroupOfPage(c);
						if (g != null) {
							c.setPage(pgObject, responseHandler);
							// A count of 0 after removal means the deleted page was the group's
							// last, so the group is reported as emptied.
							if (loadPagesIntoGroup(g) == 0) { // group becomes
																// empty
								log.debug("group lose only page, group clientUuid=" + g.getSourceId()
										+ ", page clientUuid=" + pckey);
								if (listener != null) {
									listener.onGroupEmptied(g);
								}
							} else { // group has page left
								log.debug("group lose page, group clientUuid=" + g.getSourceId() + ", page clientUuid="
										+ pckey);
								if (listener != null) {
									listener.onGroupUpdated(g);
								}
							}
						} else {
							log.debug("page deleted, page clientUuid=" + pckey);
							if (listener != null) {
								// The listener gets a separate deleted copy built from the cached
								// page before the cached page is overwritten with the incoming
								// one. It therefore still sees the last known page data, marked
								// deleted.
								PageAssets cloned = new PageAssets(context);
								cloned.setOwner(this);
								com.belrazo.media.Messages.Page.PageBuilder builder = com.belrazo.media.Messages.Page.builder();
								builder.setPage(c.getPage()).setDeleted(true);
								cloned.setPage(builder.build(), responseHandler);
								listener.onPageDeleted(cloned);
							}

							c.setPage(pgObject, responseHandler);
						}

						clearPage(c, pe);
						List<FeedItem> feedItems = getFeedItems(c);
						if (feedItems != null) {
							for (FeedItem feedItem : feedItems) {
								boolean willRemove = true;
								if (listener != null) {
									List<PageAssets> pages = feedItem.getPages();
									// A feed item that spans several pages is removed only if no
									// other page it references is still cached. Otherwise it
									// stays, both for the listener and in feedItems.
									if (pages != null && pages.size() > 1) {
										if (canRemovePageFromFeed(feedItem, c)) {
											listener.onFeedItemRemoved(feedItem);
										} else {
											willRemove = false;
										}
									} else {
										listener.onFeedItemRemoved(feedItem);
									}
								}
								// Feed items are keyed by their sequence number as a string. A sub
								// count of 0 is treated as having no key, so nothing is removed
								// for it.
								long subCount = feedItem.getSubCount();
								String subCountKey = String.valueOf(subCount);
								if (subCount > 0 && willRemove) {
									this.feedItems.remove(subCountKey);
								}

							}
						}
					} else {
						BoardPageAssets osrc = findGroupOfPage(c);
						BoardPageAssets dest = findGroupOfPageItem(pgObject);

						// The page is updated before group lookups fire events, so listeners read
						// the new position and group. The source group was resolved beforehand,
						// while c still held its old data.
						c.setPage(pgObject, responseHandler); // update page
																// first before
																// any events

						// no group
						if (osrc == null && dest == null) {
							if (listener != null) {
								listener.onPageUpdated(c);
							}
						} else if (dest == osrc) { // within same group
							loadPagesIntoGroup(dest);
							if (listener != null) {
								listener.onGroupUpdated(dest);
							}
						} else { // out of group or into group
							if (osrc == null) {
								log.debug("page clientUuid=%@, moved into group" + pckey);
								if (listener != null) {
									listener.onPageDeleted(c);
								}
							} else {
								int pc = loadPagesIntoGroup(osrc);
								log.debug("page clientUuid=" + pckey + ", moved from group clientUuid="
										+ osrc.getSourceId() + ", count=" + pc);
								if (pc == 0) {
									if (listener != null) {
										listener.onGroupEmptied(osrc);
									}
								} else {
									if (listener != null) {
										listener.onGroupUpdated(osrc);
									}
								}
							}

							if (dest == null) {
								log.debug("page clientUuid=%@, moved out from group" + pckey);
								if (listener != null) {
									listener.onPageCreated(c);
								}
							} else {
								int pc = loadPagesIntoGroup(dest);
								log.debug("page clientUuid=" + pckey + ", moved into group clientUuid="
										+ dest.getSourceId() + ", count=" + pc);
								if (pc == 1) // became group
								{
									if (listener != null) {
										listener.onGroupAdded(dest);
									}
								} else {
									if (listener != null) {
										listener.onGroupUpdated(dest);
									}
								}
							}
						}
						updatePageState(c, pe);
					}
				}
			}
		}

		boolean orderChanged = false;
		// ordering update first so that the following UI updates show
		// correctly
		synchronized (rankedItems) {
			// Orders are compared label by label at the same index. A size difference alone counts
			// as a change, so an add or a remove always triggers onDataReset.
			if (srcRanks.size() == rankedItems.size()) {
				for (int i = 0; i < rankedItems.size(); i++) {
					if (!rankedItems.get(i).getLabel().equals(srcRanks.get(i).getLabel())) {
						orderChanged = true;
						break;
					}
				}
			} else {
				orderChanged = true;
			}
		}
		if (orderChanged) {
			if (listener != null) {// reset data to force data update
				listener.onDataReset();
			}
		}

		// extract team members
		if (b.getUserCount() != 0) {
			for (com.belrazo.media.Messages.BoardUser u : b.getUsers()) {
				long uid = u.getId();
				BoardUserProfile usr = membersById.get(uid);
				if (usr == null) { // member joined
					// Only invited or member users count as members. A user that arrives deleted
					// or with any other status is ignored when not cached, and evicted when
					// cached.
					if (!u.isDeleted()
							&& (u.getStatus() == com.belrazo.media.Messages.UserRole.BOARD_INVITED || u.getStatus() == com.belrazo.media.Messages.UserRole.BOARD_MEMBER)) {
						usr = new BoardUserProfile(context);
						usr.setSession(this);
						usr.setBoardUser(u, responseHandler);
						membersById.put(uid, usr);
						if (listener != null) {
							listener.onMemberAdded(usr);
						}
					}
				} else {
					usr.setBoardUser(u, responseHandler);
					if (u.isDeleted()
							|| (u.getStatus() != com.belrazo.media.Messages.UserRole.BOARD_INVITED && u.getStatus() != com.belrazo.media.Messages.UserRole.BOARD_MEMBER)) {
						// The listener is told before the profile leaves the map, so it can still
						// look the member up by id.
						if (listener != null) {
							listener.onMemberRemoved(usr);
						}
						membersById.remove(uid);
					} else {
						if (listener != null) {
							listener.onMemberUpdated(usr);
						}
					}
				}
			}
		}

		// user contacts changes
		com.belrazo.media.Messages.SerializableMessage.ContactsUpdate c = e.getContacts();
		if (c != null && c.getCount() > 0) {
			Iterator<com.belrazo.media.Messages.UserInfo2> ci = c.getContacts().iterator();
			while (ci.hasNext()) {
				com.belrazo.media.Messages.UserInfo2 u = ci.next();
				String pid = u.getUserId();
				// find it from members
				Iterator<BoardUserProfile> mi = membersById.values().iterator();
				while (mi.hasNext()) {
					BoardUserProfile m = mi.next();
					if (pid.equals(m.getUserId())) {
						if (listener != null) {
							listener.onMemberChanged(m);
						}
					}
				}
			}
		}

		// comments
		if (b.getCommentCount() > 0) {
			for (com.belrazo.media.Messages.Comment ce : b.getComments()) {
				String ckey = ce.getKey();
				PageItem m = comments.get(ckey);
				if (m == null) {
					if (!ce.isDeleted()) { // comment created
						m = new PageItem(context);
						m.setCallbacks(this, this);
						m.setPage(ce, b.getBoardId(), 0);
						comments.put(ckey, m);
						if (listener != null) {
							listener.onCommentAdded(m);
						}
					}
				} else {
					m.setPage(ce, b.getBoardId(), 0);
					if (ce.isDeleted()) {
						FeedItem feed = feedItemsByCommentId.get(ce.getId());
						if (feed != null) {
							if (listener != null) {
								listener.onFeedItemRemoved(feed);
							}
						}
						// The feed item tied to the comment's id is dropped together with the
						// comment, so a later lookup by comment id cannot return a stale item.
						feedItemsByCommentId.remove(ce.getId());
						if (listener != null) {
							listener.onCommentRemoved(m);
						}
						comments.remove(ckey);
					} else {
						if (listener != null) {
							listener.onCommentUpdated(m);
						}
					}
				}
			}
		}

		// tasks
		if (b.getTodoCount() > 0) {
			for (com.belrazo.media.Messages.Todo t : b.getTodos()) {
				String tdid = t.getKey();
				ResourceItem r = tasks.get(tdid);
				if (r == null) {
					if (!t.isDeleted()) { // task created
						r = new ResourceItem(context);
						r.setCallbacks(this, this, responseHandler);

						r.setResource(t);
						tasks.put(tdid, r);
						if (listener != null) {
							listener.onTodoAdded(r);
						}
					}
				} else {
					r.updateResource(t);
					if (t.isDeleted()) {
						List<FeedItem> feeditems = feedItemsByKey.get(t.getKey());
						List<FeedItem> feedsToSave = new ArrayList<>();
						if (feeditems != null && feeditems.size() > 0) {
							for (FeedItem feedItem : feeditems) {
								if (feedItem.getFeedType() != null && feedItem.getFeedType() == BinderTypes.FeedEventType.FEED_TODO_DELETE) {
									feedsToSave.add(feedItem);
								} else {
									if (listener != null) {
										listener.onFeedItemRemoved(feedItem);
									}
									if (feedItem.getFeed() != null) {
										String feedKey = resolveFeedItemKey(feedItem.getFeed());
										if (!StringUtils2.isBlank(feedKey))
											feedItems.remove(feedKey);
										// A feed may be stored under its resolved key or under its
										// sequence string, so both keys are removed.
										feedKey = String.valueOf(feedItem.getSubCount());
										if (!StringUtils2.isBlank(feedKey))
											feedItems.remove(feedKey);
									}
								}
							}
							feeditems.clear();
							feedItemsByKey.put(t.getKey(), feedsToSave);
						}
						if (listener != null) {
							listener.onTodoRemoved(r);
						}
						tasks.remove(tdid);
					} else {
						if (listener != null) {
							listener.onTodoUpdated(r);
						}
					}
					updateTaskFeed(r, t);
				}
			}

			boolean sourceOrderDirty = false;
			// ordering update first so that the following UI updates show
			// correctly
			synchronized (rankedSources) {
				// The comparison uses the snapshot taken before the superclass call. A mismatch in
				// length or in source at any index fires onTodosChanged once.
				if (srcRankSource.size() == rankedSources.size()) {
					for (int i = 0; i < rankedSources.size(); i++) {
						if (!rankedSources.get(i).getSource().equals(srcRankSource.get(i).getSource())) {
							sourceOrderDirty = true;
							break;
						}
					}
				} else {
					sourceOrderDirty = true;
				}
			}
			if (sourceOrderDirty) {
				if (listener != null) {// reset data to force data update
					listener.onTodosChanged();
				}
			}
		}

		// resources
		if (b.getResourceCount() > 0) {
			dispatchResourceChanges();

			handleConvertTasks();

			handleResourceStatus(b.getResources(), b.getPages());
		}

		if ((srcGrpCount != pagesByUuid.size() || srcMem != membersById.size()) && listener != null) {
			listener.onBoardChanged();
		}

		// board revision changed
		long bid = b.getRevision();
		// This fires on any positive revision that differs from the last one seen, including the
		// first one after start (boardId2 is 0). A revision of 0 or less is ignored.
		if ((bid > 0 && bid != boardId2) || (bid > 0 && boardId2 == 0)) {
			// refresh sessions
			boardId2 = bid;
			context.getSessionManager().refresh(responseHandler);
			if (listener != null) {
				listener.onRevisionChanged();
			}
		}

		// check title
		boolean titleChanged = false;
		boolean tag2Changed = false;
		boolean ownerChanged = false;

		String btl = b.getTitle();
		// A blank title or description is never stored, so an event without these fields does not
		// count as a change.
		if (!StringUtils2.isBlank(btl)) {
			if (!btl.equals(boardTitle)) {
				boardTitle = btl;
				titleChanged = true;
			}
		}

		btl = b.getDescription();
		if (!StringUtils2.isBlank(btl)) {
			if (!btl.equals(boardTitle2)) {
				boardTitle2 = btl;
				tag2Changed = true;
			}
		}

		// The read-only flag is compared with the value from the previous event; its first true
		// value counts as a change.
		boolean last = b.isReadOnly();
		if (last != lastFlag) {
			lastFlag = last;
			ownerChanged = true;
		}

		if ((ownerChanged || titleChanged || tag2Changed) && listener != null) {
			listener.onBoardChanged();
		}

		// any non-deleted tag whose name equals the default entry's name
		boolean tagMatched = false;
		if (b.getTagCount() > 0) {
			for (com.belrazo.media.Messages.BoardTag tag : b.getTags()) {
				if (!tag.isDeleted() && tag.getName().equals(com.belrazo.media.Messages.TagEntry.getDefaultInstance().getName())) {
					tagMatched = true;
					break;
				}
			}
		}

		if (titleChanged || tagMatched || b.getSummaryCount() > 0) {
			if (listener != null) {
				listener.onSessionUpdated();
			}
		}
	}

	/**
	 * This forwards task changes to the feed controller registered under the task's version id. It
	 * does nothing when there is no version id or no controller.
	 */
	private void updateTaskFeed(ResourceItem r, com.belrazo.media.Messages.Todo t) {
		if (r == null || StringUtils2.isBlank(r.getVersionId()))
			return;
		AbstractSessionController d = feedsByUuid.get(r.getVersionId());
		if (d == null)
			return;
		d.mergeResource(r.getResource(), false);
		d.applyUpdate(t);
	}

	/**
	 * This returns false only for page-creation or email feeds that still reference another cached
	 * page. Any null input or other feed type allows removal.
	 */
	private boolean canRemovePageFromFeed(FeedItem feedItem, PageAssets page) {
		if (feedItem == null || page == null) {
			return true;
		}

		BinderTypes.FeedEventType category = feedItem.getFeedType();

		if (category == null) {
			return true;
		}

		if (category != BinderTypes.FeedEventType.FEED_PAGES_CREATE && category != BinderTypes.FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION && category != BinderTypes.FeedEventType.FEED_EMAIL_RECEIVE) {
			return true;
		}

		List<PageAssets> pages = feedItem.getPages();
		if (pages != null && pages.size() > 1) {
			for (PageAssets page2 : pages) {
				String pageUid = page2.getPageUid();
				if (!pageUid.equals(page.getPageUid()) && pagesByUuid.containsKey(pageUid)) {
					return false;
				}
			}
		}
		return true;
	}

	private void applyFeedElements(com.belrazo.media.Messages.Board board) {
		if (board.getFeedCount() > 0) {
			for (com.belrazo.media.Messages.ObjectFeed feed : board.getFeeds()) {
				long feedSeq = feed.getSequence();
				String feedKey = resolveFeedItemKey(feed);

				FeedItem cachedFeedBySeq = null;
				if (feedSeq != 0) {
					cachedFeedBySeq = feedItems.get(String.valueOf(feedSeq));
				}
				FeedItem cachedFeedByKey = null;
				if (feedKey != null) {
					cachedFeedByKey = feedItems.get(feedKey);
				}
				// The sequence is the preferred key. If it misses, the lookup falls back to the
				// resolved key, which covers an item first cached before its sequence was
				// assigned.
				FeedItem cachedFeed = cachedFeedBySeq != null ? cachedFeedBySeq : cachedFeedByKey;
				// An entry with neither a sequence nor a key cannot be cached or found later, so
				// it is skipped and logged.
				if (feedSeq == 0 && feedKey == null) {
					log.error("both feed sequence and element clientuuid is null, id="
							+ board.getBoardId() + ", rev="
							+ board.getRevisionNumber());
					continue;
				}
				if (cachedFeed == null) {
					if (!isSkippable(feed)) {
						FeedItem feedItem = new FeedItem(context);
						feedItem.setListener((FeedItemCallback) this);
						feedItem.setFeed(feed);
						if (feedSeq != 0) {
							feedItems.put(String.valueOf(feedSeq), feedItem);
						} else {
							feedItems.put(feedKey, feedItem);
						}
						long commentId = getFeedCommentId(feedItem);
						if (commentId > 0) {
							feedItemsByCommentId.put(commentId, feedItem);
						}

						if (isTodoItem(feedItem) && !StringUtils2.isBlank(feedKey)) {
							List<FeedItem> list = feedItemsByKey.get(feedKey);
							if (list == null) {
								list = new ArrayList<FeedItem>();
								feedItemsByKey.put(feedKey, list);
							}
							// Other holders of this key are notified before the new item is
							// appended to the list.
							notifyFeedItems(feedKey);
							notifyFeedPages(feedItem, feedKey);
							list.add(feedItem);

						}
						long resourceId = getFeedResourceId(feed);
						if (resourceId > 0) {
							feedItemsById.put(resourceId, feedItem);
						}
						indexFeedPages(feedItem);

						if (listener != null) {
							listener.onFeedItemAdded(feedItem);
						}
						int totalCount = getConvertedPageCount(feedItem);
						List<PageAssets> pages = feedItem.getPages();
						if (totalCount > 0 && pages != null) {
							notifyFeedProgress(feedItem, totalCount, pages.size());
						}
					}
					continue;
				}
				FeedItem feedItem = cachedFeedBySeq != null ? cachedFeedBySeq
						: cachedFeedByKey;
				if (feedItem == null) {
					log.error("cached feed is null");
					continue;
				}
				feedItem.setFeed(feed);
				// Once a sequence is known, the item is moved from its key entry to its sequence
				// entry, so each item is stored under only one key.
				if (feedSeq != 0) {
					feedItems.put(String.valueOf(feedSeq), feedItem);
					if (cachedFeedByKey != null) {
						feedItems.remove(feedKey);
					}
				}
				// An update that is now skippable removes the item from every index: by sequence,
				// key, comment id, task key and resource id. The listener is told last.
				if (isSkippable(feed)) {
					if (cachedFeedBySeq != null) {
						feedItems.remove(String.valueOf(feedSeq));
					}
					if (cachedFeedByKey != null) {
						feedItems.remove(feedKey);
					}
					long commentId = getFeedCommentId(feedItem);
					if (commentId > 0) {
						feedItemsByCommentId.remove(commentId);
					}
					if (isTodoItem(feedItem)) {
						String key = resolveFeedItemKey(feedItem);
						if (!StringUtils2.isBlank(key)) {
							feedItemsByKey.remove(key);
						}
					}
					long resourceId = getFeedResourceId(feedItem);
					if (resourceId > 0) {
						feedItemsById.remove(resourceId);
					}
					removeFeedItem(feedItem);
					copyResourceToBoard(feedItem);
					if (listener != null) {
						listener.onFeedItemRemoved(feedItem);
					}
					continue;
				}
				long commentId = getFeedCommentId(feedItem);
				if (commentId > 0) {
					feedItemsByCommentId.put(commentId, feedItem);
				}
				if (isTodoItem(feedItem) && !StringUtils2.isBlank(feedKey)) {
					List<FeedItem> list = feedItemsByKey.get(feedKey);
					if (list == null) {
						list = new ArrayList<FeedItem>();
						feedItemsByKey.put(feedKey, list);
					}
					notifyResourceHandler(feedItem, feedKey);
				}
				long resourceId = getFeedResourceId(feedItem);
				if (resourceId > 0) {
					feedItemsById.put(resourceId, feedItem);
				}
				addFeedItem(feedItem);

				int totalCount = getConvertedPageCount(feedItem);
				List<PageAssets> pages = feedItem.getPages();
				if (totalCount > 0 && pages != null) {
					int doneCount = pages.size();
					notifyFeedProgress(feedItem, totalCount, doneCount);
					// Progress is reported as 66 percent plus a third for converted pages. For
					// example, 2 of 4 pages gives (0.66 + 0.5/3)·100 ≈ 82.7, and all pages done
					// gives 99.3. The result is capped at 100.
					double percent = (0.66D + ((float) doneCount)
							/ totalCount / 3) * 100;
					if (percent >= 100) {
						percent = 100;
					}
					feedItem.setProgress(percent);
					onFeedItemUploading(feedItem, percent);
					// A full update event is sent only when every page has converted, not on each
					// partial step.
					if (doneCount == totalCount) {
						if (listener != null) {
							listener.onFeedItemUpdated(feedItem);
						}
					}
				} else if (listener != null) {
					listener.onFeedItemUpdated(feedItem);
				}
			}
		}
	}

	private void notifyFeedPages(FeedItem feedItem, String key) {
		if (feedItem == null || StringUtils2.isBlank(key))
			return;
		// Due-date feeds are not forwarded to the controller.
		if (feedItem.getFeedType() == BinderTypes.FeedEventType.FEED_TODO_DUE_DATE_ARRIVE)
			return;

		AbstractSessionController d = feedsByUuid.get(key);
		if (d == null)
			return;

		d.addItem(feedItem);
	}

}
