package com.belrazo.binder.cache;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.BoardSession;
import com.belrazo.media.Messages.BoardTag;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.BoardViewToken;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.ContactRecord;
import com.belrazo.media.Messages.FeedType;
import com.belrazo.media.Messages.Group;
import com.belrazo.media.Messages.GroupBoard;
import com.belrazo.media.Messages.GroupUser;
import com.belrazo.media.Messages.MediaStream;
import com.belrazo.media.Messages.MemberRecord;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageElement;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResourceRequestType;
import com.belrazo.media.Messages.Todo;
import com.belrazo.media.Messages.TodoAttachment;
import com.belrazo.media.Messages.TodoReminder;
import com.belrazo.media.Messages.UserBoardCategory;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserGroup;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserTag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * All members are static and nothing is kept between calls except the logger. Every method works
 * on builders passed in by the caller and edits them in place.
 */
public class SyncMerger {
	private final static TagLogger LOG = TagLogger
			.forClass(SyncMerger.class);
	
	/**
	 * Applies a user delta to the cached user builder and records in deltaBuilder only what
	 * changed, so the caller can forward the smaller delta. Profile fields move as one block gated
	 * by fields revision. Board items and agents are compared by their own revision and by their
	 * nested board or user revision. Resources, tags, groups and categories go through
	 * mergeSubItems. A delta with previous_revision 0 is a full snapshot: board items, agents and
	 * contacts missing from it are marked deleted in both builders.
	 */
	public static void mergeUserUpdate(UserInfo2 delta, UserInfo2.UserInfoBuilder cached,
			UserInfo2.UserInfoBuilder deltaBuilder) {
		// A deleted record on either side, or a cached builder with no usable id, cannot be merged
		// field by field. In that case the cached user is cleared and rebuilt from the delta, and
		// the whole delta is reported. Example: a cached builder whose id is the empty string
		// takes every field and every list straight from the delta.
		if (cached.getIsDeleted() || delta.getIsDeleted() || !cached.hasId() || (cached.getId().length() == 0)){
			cached.clear();
			cached.mergeFrom(delta);
			deltaBuilder.mergeFrom(delta);
			return; //full update!
		}
		
		// Only an explicit previous_revision of 0 makes this a full snapshot. A delta without
		// previous_revision, or with any other value, is applied incrementally and never marks
		// cached items deleted.
		boolean fullUpdate = false;
		if (delta.hasPreviousRevision()) {
			if (delta.getPreviousRevision() == 0) {
				fullUpdate = true;
				LOG.debug("full update, user=" + delta.getId()
						+ ", existing_revision=" + cached.getRevision() + ", new prev_revsion="
						+ delta.getPreviousRevision() + ", new revision=" + delta.getRevision());
			}
		}		
		
		// Revision and updated time are copied only when present, so a delta that omits them
		// leaves the cached values as they were.
		if (delta.hasRevision()) {
			cached.setRevision(delta.getRevision());
		}
		if (delta.hasUpdatedTime())	{
			cached.setUpdatedTime(delta.getUpdatedTime());
		}
		
		// Id, revision and updated time go into the delta builder so the forwarded delta can be
		// matched to its user even when nothing else changed.
		if (delta.hasId())
			deltaBuilder.setId(delta.getId());

		if (delta.hasRevision()) {
			deltaBuilder.setRevision(delta.getRevision());
		}
		if (delta.hasUpdatedTime())	{
			deltaBuilder.setUpdatedTime(delta.getUpdatedTime());
		}
		
		// Only the presence of local_revision in the delta is tested here. The value written into
		// the delta builder is the cached local revision, not the incoming one.
		if (delta.hasLocalRevision())
			deltaBuilder.setLocalRevision(cached.getLocalRevision());
		
		// Profile fields are copied only when the delta's fields revision is strictly newer.
		// copyUserFields clears every field the delta leaves unset, so an older or equal fields
		// revision must not reach it. Example: cached fields revision 4 and delta fields revision
		// 4 leave all profile fields untouched, even if their values differ.
		if (delta.getFieldsRevision() > cached.getFieldsRevision()) {
			copyUserFields(delta, cached);
			copyUserFields(delta, deltaBuilder);
		}
		
		// Storage is merged only when the delta carries entries; an empty storage list changes
		// nothing in either builder.
		if (delta.getStorageSize() > 0) {
			cached.mergeStorage(delta.getStorage());
			deltaBuilder.mergeStorage(delta.getStorage());
		}
		
		// Collects every board item sequence seen in a full snapshot. It stays null for
		// incremental deltas, which switches off the deletion pass below.
		Set<Long> fullList = null;
		if (fullUpdate)
			fullList = new HashSet<Long>();
		
		//user board items, only compare sequence
		for (UserBoardItem item : delta.getBoardsList()) {
			// The sequence is recorded before the lookup, so items that turn out unchanged still
			// count as present in the snapshot and are not marked deleted.
			long sequence = item.getSequence();
			if (fullList != null)
				fullList.add(sequence);
			// findByLongKey is a binary search, so cached board items must be sorted by ascending
			// sequence for existing items to be found. A miss falls into the append branch.
			// indexOf supplies the position that setBoards needs.
			UserBoardItem found = findByLongKey(cached.getBoardsList(), sequence);
			int index = cached.getBoardsList().indexOf(found);
			if (found == null || index < 0) {
				//append new item
				cached.addBoards(item);
				deltaBuilder.addBoards(item);
			} else if ((found.getRevision() < item.getRevision()) || 
					(item.hasBoard() && (found.getBoard().getRevision() < item.getBoard().getRevision()))) {
				// An item is replaced when its own revision is newer or, if the incoming item
				// carries a board, when that board's revision is newer. Example: a cached item at
				// revision 3 with board revision 8, against an incoming item at revision 3 with
				// board revision 9, is replaced. Clearing the builder before merging means the
				// cached item ends up holding exactly the incoming content, with no leftover
				// fields.
				UserBoardItem.UserBoardItemBuilder updateBuilder = found.toBuilder().clear();
				updateBuilder.mergeFrom(item);
				cached.setBoards(index, updateBuilder);
				// Only added or replaced items go into the delta builder; items that were already
				// current are left out.
				deltaBuilder.addBoards(item);
			}
		}
		
		//delete the ones not in full update list
		if (fullList != null) {
			// Items appended above are in fullList, so this pass touches only cached items the
			// snapshot did not mention. Example: with cached sequences 1, 2 and 5 and a snapshot
			// listing 1 and 5, sequence 2 is flagged deleted in the cache and reported.
			for (int i = 0; i < cached.getBoardsCount(); i++) {
				UserBoardItem item = cached.getBoards(i);
				long sequence = item.getSequence();
				if (!fullList.contains(sequence)) {
					LOG.debug("user board deleted, sequence=" + sequence + ", name=" + (item.hasBoard() ? item.getBoard().getName() : null));	
					// The item is flagged on a fresh copy instead of being removed. This keeps
					// getBoardsCount and the loop index steady, and gives the delta an explicit
					// deletion to forward.
					UserBoardItem.UserBoardItemBuilder updateBuilder = UserBoardItem.newBuilder();
					updateBuilder.mergeFrom(item);
					updateBuilder.setIsDeleted(true);
					item = updateBuilder.build();
					cached.setBoards(i, item);
					deltaBuilder.addBoards(item);									
				}
			}
		}
		
		
		{//user resources, compare sequence only now
			// mergeSubItems scans the cached list without changing it and returns what to do. New
			// items are appended first; because appends go to the end, the indices recorded in
			// update stay valid. Each updated item is then written back at its index. Unlike board
			// items and agents, resources, tags, groups and categories are never marked deleted by
			// a full snapshot.
			List<MediaStream> add = new Vector<MediaStream>();
			List<MediaStream> delta2 = new Vector<MediaStream>();
			Map<Integer, MediaStream> update = new HashMap<Integer, MediaStream>();
			mergeSubItems(delta.getResourcesList(), cached.getResourcesList(), add, delta2, update);
			cached.addAllResources(add);
			// Keys are positions in the cached resource list as it was before the appends above.
			for (Integer idx : update.keySet()) {
				MediaStream r = update.get(idx);
				cached.setResources(idx, r);
			}
			deltaBuilder.addAllResources(delta2);
		}
		
		{//user tags, compare sequence only now
			// Tags use the same collect-then-apply steps as resources, keyed on tag sequence and
			// revision.
			List<UserTag> add = new Vector<UserTag>();
			List<UserTag> delta2 = new Vector<UserTag>();
			Map<Integer, UserTag> update = new HashMap<Integer, UserTag>();
			mergeSubItems(delta.getTagsList(), cached.getTagsList(), add, delta2, update);
			cached.addAllTags(add);
			for (Integer idx : update.keySet()) {
				UserTag r = update.get(idx);
				cached.setTags(idx, r);
			}
			deltaBuilder.addAllTags(delta2);
		}		
		
		//user agents, compare revision and board revision, the same way as the board items
		fullList = null;
		if (fullUpdate)
			fullList = new HashSet<Long>();
		for (MemberRecord agent : delta.getAgentsList()) {
			long sequence = agent.getSequence();
			if (fullList != null)
				fullList.add(sequence);
			
			// Agents follow the board item rules, with the nested user revision taking the place
			// of the board revision. Like board items, they are found by binary search and must be
			// sorted by sequence.
			MemberRecord found = findByLongKey(cached.getAgentsList(), sequence);
			int index = cached.getAgentsList().indexOf(found);			
			if (found == null || index < 0) {
				cached.addAgents(agent);
				deltaBuilder.addAgents(agent);
			} else if ((found.getRevision() < agent.getRevision()) || 
					(agent.hasUser() && (found.getUser().getRevision() < agent.getUser().getRevision()))) {
				// A replaced agent is cleared before the incoming one is merged in, so fields the
				// incoming agent lacks are dropped rather than kept from the cache.
				MemberRecord.UserAgentBuilder updateBuilder = found.toBuilder().clear();
				updateBuilder.mergeFrom(agent);
				cached.setAgents(index, updateBuilder);
				deltaBuilder.addAgents(agent);
			}
		}

		//delete the ones not in full update list
		if (fullList != null) {
			// This is the same deletion pass as for board items: agents absent from the snapshot
			// are flagged deleted, kept in place and reported.
			for (int i = 0; i < cached.getAgentsCount(); i++) {
				MemberRecord item = cached.getAgents(i);
				long sequence = item.getSequence();
				if (!fullList.contains(sequence)) {
					LOG.debug("user agent deleted, sequence=" + sequence + ", name=" + (item.hasUser() ? item.getUser().getName() : null));	
					MemberRecord.UserAgentBuilder updateBuilder = MemberRecord.newBuilder();
					updateBuilder.mergeFrom(item);
					updateBuilder.setIsDeleted(true);
					item = updateBuilder.build();
					cached.setAgents(i, item);
					deltaBuilder.addAgents(item);									
				}
			}
		}		

		{//user group, compare sequence only
			// Groups use the collect-then-apply steps of mergeSubItems, compared by sequence and
			// revision.
			List<UserGroup> add = new Vector<UserGroup>();
			List<UserGroup> delta2 = new Vector<UserGroup>();
			Map<Integer, UserGroup> update = new HashMap<Integer, UserGroup>();
			mergeSubItems(delta.getGroupsList(), cached.getGroupsList(), add, delta2, update);
			cached.addAllGroups(add);
			for (Integer idx : update.keySet()) {
				UserGroup r = update.get(idx);
				cached.setGroups(idx, r);
			}
			deltaBuilder.addAllGroups(delta2);
		}
		
		{//user board categories, compare sequence only now
			// Categories use the same steps. Updated categories are merged over the cached ones
			// rather than replaced.
			List<UserBoardCategory> add = new Vector<UserBoardCategory>();
			List<UserBoardCategory> delta2 = new Vector<UserBoardCategory>();
			Map<Integer, UserBoardCategory> update = new HashMap<Integer, UserBoardCategory>();
			mergeSubItems(delta.getCategoriesList(), cached.getCategoriesList(), add, delta2, update);
			cached.addAllCategories(add);
			for (Integer idx : update.keySet()) {
				UserBoardCategory r = update.get(idx);
				cached.setCategories(idx, r);
			}
			deltaBuilder.addAllCategories(delta2);
		}				

		// contact records
		if (delta.getContactsCount() > 0) {
			fullList = null;
			if (fullUpdate)
				fullList = new HashSet<Long>();
			for (ContactRecord record : delta.getContactsList()) {
				long sequence = record.getSequence();
				if (fullList != null)
					fullList.add(sequence);
				ContactRecord found = findByLongKey(cached.getContactsList(),
						sequence);
				int index = cached.getContactsList().indexOf(found);
				if (found == null || index < 0) {
					cached.addContacts(record);
					deltaBuilder.addContacts(record);
				} else if (found.getRevision() < record.getRevision()) {
					// Contacts compare only their own revision. A strictly newer revision replaces
					// the cached contact with exactly the incoming content.
					ContactRecord.ContactRecordBuilder updateBuilder = found.toBuilder()
							.clear();
					updateBuilder.mergeFrom(record);
					cached.setContacts(index, updateBuilder);
					deltaBuilder.addContacts(record);
				}
			}

			// delete the ones not in full update list
			if (fullList != null) {
				// Contacts missing from a full snapshot are flagged deleted in place and reported,
				// as board items and agents are, but no log line is written.
				for (int i = 0; i < cached.getContactsCount(); i++) {
					ContactRecord item = cached.getContacts(i);
					long sequence = item.getSequence();
					if (!fullList.contains(sequence)) {
						ContactRecord.ContactRecordBuilder updateBuilder = ContactRecord
								.newBuilder();
						updateBuilder.mergeFrom(item);
						updateBuilder.setIsDeleted(true);
						item = updateBuilder.build();
						cached.setContacts(i, item);
						deltaBuilder.addContacts(item);
					}
				}
			}
		}
	}	
		
	//copy user fields
	public static void copyUserFields(UserInfo2 user, UserInfo2.UserInfoBuilder builder) {
				
		// Mirrors field presence from user onto builder. A field set on user is copied, and a
		// field unset on user is cleared on builder, so afterwards builder matches user on exactly
		// these fields. Id, revision, picture paths and all lists are untouched. Callers gate this
		// on a newer fields revision, because an omitted field here means clear rather than keep.
		if (user.hasName())
			builder.setName(user.getName());
		else
			builder.clearName();
		
		if (user.hasFirstName())
			builder.setFirstName(user.getFirstName());
		else
			builder.clearFirstName();
		
		if (user.hasLastName())
			builder.setLastName(user.getLastName());
		else
			builder.clearLastName();
		
		if (user.hasType())
			builder.setType(user.getType());
		else
			builder.clearType();
		
		if (user.hasPhoneNumber())
			builder.setPhoneNumber(user.getPhoneNumber());
		else
			builder.clearPhoneNumber();
		
		if (user.hasOnline())
			builder.setOnline(user.getOnline());
		else
			builder.clearOnline();
		
		if (user.hasOsType())
			builder.setOsType(user.getOsType());
		else
			builder.clearOsType();
		
		if (user.hasDisabled())
			builder.setDisabled(user.getDisabled());
		else
			builder.clearDisabled();
		
		if (user.hasEmail())
			builder.setEmail(user.getEmail());
		else
			builder.clearEmail();
		
		if (user.hasFacebookId())
			builder.setFacebookId(user.getFacebookId());
		else
			builder.clearFacebookId();
		
		if (user.hasUniqueId())
			builder.setUniqueId(user.getUniqueId());
		else
			builder.clearUniqueId();
		
		if (user.hasAppleDeviceToken())
			builder.setAppleDeviceToken(user.getAppleDeviceToken());
		else
			builder.clearAppleDeviceToken();
		
		if (user.hasAgentUserId())
			builder.setAgentUserId(user.getAgentUserId());
		else
			builder.clearAgentUserId();
		
		if (user.hasForceId())
			builder.setForceId(user.getForceId());
		else
			builder.clearForceId();
		
		if (user.hasEmailVerified())
			builder.setEmailVerified(user.getEmailVerified());
		else
			builder.clearEmailVerified();
		
		if (user.hasEnableDigestEmails())
			builder.setEnableDigestEmails(user.getEnableDigestEmails());
		else
			builder.clearEnableDigestEmails();
		
		if (user.hasTimezone())
			builder.setTimezone(user.getTimezone());
		else
			builder.clearTimezone();
		
		if (user.hasPicture())
			builder.setPicture(user.getPicture());
		else
			builder.clearPicture();
		
		if (user.hasPicture2x())
			builder.setPicture2x(user.getPicture2x());
		else
			builder.clearPicture2x();
		
		if (user.hasPicture4x())
			builder.setPicture4x(user.getPicture4x());
		else
			builder.clearPicture4x();
		
		if (user.hasLevel())
			builder.setLevel(user.getLevel());
		else
			builder.clearLevel();
		
		// The fields revision is copied along with the fields, so the next comparison sees the
		// version these values came from.
		if (user.hasFieldsRevision())
			builder.setFieldsRevision(user.getFieldsRevision());
		else
			builder.clearFieldsRevision();		

	}
	
	// update list of objects
	// return added and updated objects and map of updated objects to its indices
	public static <T1 extends GeneratedMessageLite, T2 extends GeneratedMessageLite> void mergeSubItems(
			List<T1> source, List<T2> dest, List<T1> add, List<T1> delta,
			Map<Integer, T2> update) {
		// Generic list merge for item types whose sequence and revision getFieldValue can read.
		// Each source item is looked up in dest by sequence with a binary search, so dest must be
		// sorted. A miss goes to add and delta. A hit with a strictly lower dest revision is
		// merged and stored in update under its dest index. Any other hit is skipped. dest is
		// never modified; the caller applies add and update afterwards.
		for (int i = 0; i < source.size(); i++) {
			T1 incoming = source.get(i);
	
			// For a type getFieldValue does not handle, both reads return null and default to 0,
			// so all such items share sequence 0 and compare as revision 0.
			Long longKey = (Long) getFieldValue(incoming,
					FIELD_TYPE_SEQ);
			Long incomingRevision = (Long) getFieldValue(incoming,
					FIELD_TYPE_REV);

			if (longKey == null)
				longKey = 0L;
			if (incomingRevision == null)
				incomingRevision = 0L;
	
			// Example: dest holds sequence 1 at revision 3 and sequence 4 at revision 2. Source
			// sequence 4 at revision 5 goes into update under index 1 and into delta. Source
			// sequence 7 goes into add and delta. Source sequence 1 at revision 3 is skipped,
			// because 3 is not below 3.
			T2 existingItem = findByLongKey(dest, longKey);
			int buddyIndex = dest.indexOf(existingItem);
			// Because dest is not touched during the scan, two source items with the same new
			// sequence are both added. Two with the same existing sequence each merge against the
			// unchanged cached item, the later one overwrites the earlier in update, and both go
			// into delta.
			if (existingItem == null || buddyIndex < 0) {
				add.add(incoming);
				delta.add(incoming);
				continue;
			}
	
			Long localRevision = (Long) getFieldValue(
					existingItem, FIELD_TYPE_REV);
			if (localRevision == null)
				localRevision = 0L;
	
			// Equal revisions count as already applied, so replaying the same delta produces no
			// updates and an empty delta list.
			if (localRevision < incomingRevision) {
				// The cached item is merged with the incoming one rather than replaced. Under
				// protobuf merge rules, set scalar fields from the incoming item overwrite cached
				// values, unset ones keep them, and repeated fields are appended.
				GeneratedMessageLite.Builder builder = (GeneratedMessageLite.Builder) existingItem
						.toBuilder();
				builder.mergeFrom(incoming);
				delta.add(incoming);
				// The cast assumes the builder of a T2 builds a T2. The index stays valid because
				// the caller appends new items only after this scan.
				update.put(buddyIndex, (T2) builder.build());
			}
	
		}
	}

	/////////////////// Sync board object ////////////	
	public static void mergeBoardUpdate(Board delta, Board.BoardBuilder cached, Board.BoardBuilder deltaBuilder) {
		
		if (cached.getIsDeleted() || delta.getIsDeleted() || !cached.hasId() || (cached.getId().length() == 0)){
			cached.clear();
			cached.mergeFrom(delta);
			deltaBuilder.mergeFrom(delta);
			return; //full update!
		}
		
		// A delta without a revision is treated as carrying no changes. deltaBuilder stays empty
		// and the cache is untouched.
		if (!delta.hasRevision()) {
			LOG.debug("no changes, board_id=" + delta.getId() + ", existing revision=" + cached.getRevision());
			return;
		}
		
		// The two log branches only report whether the delta is a full snapshot or does not follow
		// on from the cached revision; neither branch changes how the delta is applied.
		if (delta.hasPreviousRevision() && (delta.getPreviousRevision() == 0))
			LOG.debug("got full update, board_id=" + delta.getId() + ", existing revision=" + cached.getRevision() + ", pre revision=" + delta.getPreviousRevision() + ", new revision=" + delta.getRevision());
		else if (delta.hasPreviousRevision() && (delta.getPreviousRevision() != cached.getRevision()))
			LOG.debug("got part update, board_id=" + delta.getId() + ", existing revision=" + cached.getRevision() + ", pre revision=" + delta.getPreviousRevision() + ", new revision=" + delta.getRevision());
			
		// Stale or repeated deltas are dropped whole. Example: with cached revision 10, a delta
		// with revision 9 or 10 is ignored and one with revision 11 is applied, whatever its
		// previous revision says.
		if (delta.getRevision() <= cached.getRevision()) {
			LOG.debug("old or duplicate update, board_id=" + delta.getId() + ", existing revision=" + cached.getRevision() + ", pre revision=" + delta.getPreviousRevision() + ", new revision=" + delta.getRevision());
			return;
		}
		// Id and owner always go into the delta, so the receiver can identify the board even when
		// only child lists changed.
		deltaBuilder.setId(delta.getId());
		deltaBuilder.setOwnerId(delta.getOwnerId());

		// Revision and updated time are set without a presence check, relying on the guard above
		// having established a newer revision. An unset updated time in the delta writes the
		// field's default value.
		cached.setRevision(delta.getRevision());
		cached.setUpdatedTime(delta.getUpdatedTime());
		deltaBuilder.setRevision(delta.getRevision());
		deltaBuilder.setUpdatedTime(delta.getUpdatedTime());

		
		// Scalar board fields move only when the delta's fields revision is strictly newer,
		// because copyBoardFields clears any field the delta omits.
		if (delta.getFieldsRevision() > cached.getFieldsRevision()) {
			copyBoardFields(delta, cached);
			copyBoardFields(delta, deltaBuilder);
		}
		
				
		{//page, if newer revision, apply incremental update
			// Pages are found by binary search on sequence, so cached pages must be sorted
			// ascending. A page that is not found is appended to the cache and reported whole.
			for (Page p : delta.getPagesList()) {
				long sequence = p.getSequence();
				Page found = findByLongKey(cached.getPagesList(), sequence);
				int index = cached.getPagesList().indexOf(found);
				if ((found == null) || (index < 0)) {
					//append new board item
					cached.addPages(p);
					deltaBuilder.addPages(p);
				} else {
					// Only a strictly newer page revision is merged. The nested merge runs on a
					// copy of the cached page, so mergePageUpdate can edit it freely.
					// deltaBuilder2 collects only the page-level changes, and those are what get
					// forwarded.
					if (found.getRevision() < p.getRevision()) {
						Page.PageBuilder builder = Page.newBuilder();
						builder.mergeFrom(found);
						
						Page.PageBuilder deltaBuilder2 = Page.newBuilder();
						mergePageUpdate(p, builder, deltaBuilder2);
						// The edited copy is written back through a cleared builder of the cached
						// page, so the cached page ends up holding exactly the edited content.
						Page.PageBuilder pageBuilder = found.toBuilder().clear();
						pageBuilder.mergeFrom(builder.build());
						cached.setPages(index, pageBuilder);
						
						deltaBuilder.addPages(deltaBuilder2.build());
					}
				}					
			}
		}
		
		{//todo, if newer revision, apply incremental update
			for (Todo t : delta.getTodosList()) {
				long sequence = t.getSequence();
				Todo found = findByLongKey(cached.getTodosList(), sequence);
				int index = cached.getTodosList().indexOf(found);
				if ((found == null) || (index < 0)) {
					//append new board item
					cached.addTodos(t);
					deltaBuilder.addTodos(t);
				} else {
					if (found.getRevision() < t.getRevision()) {
						Todo.TodoBuilder builder = Todo.newBuilder();
						builder.mergeFrom(found);
						
						Todo.TodoBuilder deltaBuilder2 = Todo.newBuilder();
						mergeTodoUpdate(t, builder, deltaBuilder2);
						Todo.TodoBuilder todoBuilder = found.toBuilder().clear();
						todoBuilder.mergeFrom(builder.build());
						cached.setTodos(index, todoBuilder);
						
						deltaBuilder.addTodos(deltaBuilder2.build());
					}
				}					
			}
		}
		
		{//board resources, compare sequence only now
			// Each remaining child list is merged by sequence and revision through mergeSubItems.
			// New items are appended before updated ones are written back, which keeps the
			// recorded indices valid.
			List<BoardResource> add = new Vector<BoardResource>();
			List<BoardResource> delta2 = new Vector<BoardResource>();
			Map<Integer, BoardResource> update = new HashMap<Integer, BoardResource>();
			mergeSubItems(delta.getResourcesList(), cached.getResourcesList(), add, delta2, update);
			cached.addAllResources(add);
			for (int idx : update.keySet()) {
				BoardResource r = update.get(idx);
				cached.setResources(idx, r);
			}
			deltaBuilder.addAllResources(delta2);
		}
		
		{//board tags, compare sequence only now
			// Board tags use the same steps; an updated tag is merged over the cached tag.
			List<BoardTag> add = new Vector<BoardTag>();
			List<BoardTag> delta2 = new Vector<BoardTag>();
			Map<Integer, BoardTag> update = new HashMap<Integer, BoardTag>();
			mergeSubItems(delta.getTagsList(), cached.getTagsList(), add, delta2, update);
			cached.addAllTags(add);
			for (int idx : update.keySet()) {
				BoardTag r = update.get(idx);
				cached.setTags(idx, r);
			}
			deltaBuilder.addAllTags(delta2);
		}	
		
		{//board participants, compare sequence only now
			// Participants are matched by sequence alone; a participant whose sequence is not
			// cached is appended, even if it describes a user already listed under another
			// sequence.
			List<BoardUser> add = new Vector<BoardUser>();
			List<BoardUser> delta2 = new Vector<BoardUser>();
			Map<Integer, BoardUser> update = new HashMap<Integer, BoardUser>();
			mergeSubItems(delta.getUsersList(), cached.getUsersList(), add, delta2, update);
			cached.addAllUsers(add);
			for (int idx : update.keySet()) {
				BoardUser r = update.get(idx);
				cached.setUsers(idx, r);
			}
			deltaBuilder.addAllUsers(delta2);
		}	
		
		{//board sessions, compare sequence only now
			List<BoardSession> add = new Vector<BoardSession>();
			List<BoardSession> delta2 = new Vector<BoardSession>();
			Map<Integer, BoardSession> update = new HashMap<Integer, BoardSession>();
			mergeSubItems(delta.getSessionsList(), cached.getSessionsList(), add, delta2, update);
			cached.addAllSessions(add);
			for (int idx : update.keySet()) {
				BoardSession r = update.get(idx);
				cached.setSessions(idx, r);
			}
			deltaBuilder.addAllSessions(delta2);
		}	
		
		{//feed list, compare sequence only now
			// Feeds are matched by sequence like the other lists. findFeedIndex on the diff side
			// relies on the same ascending order.
			List<ObjectFeed> add = new Vector<ObjectFeed>();
			List<ObjectFeed> delta2 = new Vector<ObjectFeed>();
			Map<Integer, ObjectFeed> update = new HashMap<Integer, ObjectFeed>();
			mergeSubItems(delta.getFeedsList(), cached.getFeedsList(), add, delta2, update);
			cached.addAllFeeds(add);
			for (int idx : update.keySet()) {
				ObjectFeed r = update.get(idx);
				cached.setFeeds(idx, r);
			}
			deltaBuilder.addAllFeeds(delta2);
		}			

		{//page group list, compare sequence only now
			List<PageGroup> add = new Vector<PageGroup>();
			List<PageGroup> delta2 = new Vector<PageGroup>();
			Map<Integer, PageGroup> update = new HashMap<Integer, PageGroup>();
			mergeSubItems(delta.getPageGroupsList(), cached.getPageGroupsList(), add, delta2, update);
			cached.addAllPageGroups(add);
			for (int idx : update.keySet()) {
				PageGroup r = update.get(idx);
				cached.setPageGroups(idx, r);
			}
			deltaBuilder.addAllPageGroups(delta2);
		}			
		
		{//view_token list, compare sequence only now
			// View tokens use the same steps and appear in the delta only when added or strictly
			// newer.
			List<BoardViewToken> add = new Vector<BoardViewToken>();
			List<BoardViewToken> delta2 = new Vector<BoardViewToken>();
			Map<Integer, BoardViewToken> update = new HashMap<Integer, BoardViewToken>();
			mergeSubItems(delta.getViewTokensList(), cached.getViewTokensList(), add, delta2, update);
			cached.addAllViewTokens(add);
			for (int idx : update.keySet()) {
				BoardViewToken r = update.get(idx);
				cached.setViewTokens(idx, r);
			}
			deltaBuilder.addAllViewTokens(delta2);
		}		
		
		{//comment, compare sequence only now
			// Board comments are matched by sequence here, while the offline handlers and
			// diffBoard match them by client uuid.
			List<Comment> add = new Vector<Comment>();
			List<Comment> delta2 = new Vector<Comment>();
			Map<Integer, Comment> update = new HashMap<Integer, Comment>();
			mergeSubItems(delta.getCommentsList(), cached.getCommentsList(), add, delta2, update);
			cached.addAllComments(add);
			for (int idx : update.keySet()) {
				Comment r = update.get(idx);
				cached.setComments(idx, r);
			}
			deltaBuilder.addAllComments(delta2);
		}						
	}		
	
	// merge an incoming todo into the cached one and collect the changes in the delta builder
	private static void mergeTodoUpdate(Todo t, Todo.TodoBuilder cached,
			Todo.TodoBuilder deltaBuilder) {
		if (cached.getIsDeleted() || t.getIsDeleted() || cached.getSequence() == 0){
			cached.clear();
			cached.mergeFrom(t);
			deltaBuilder.mergeFrom(t);
			return; //full update!
		}
		
		
		deltaBuilder.setSequence(t.getSequence());
		deltaBuilder.setClientUuid(t.getClientUuid());
		
		// Revision and updated time are taken without a check, relying on the caller having
		// already compared revisions.
		cached.setRevision(t.getRevision());
		cached.setUpdatedTime(t.getUpdatedTime());
		deltaBuilder.setRevision(t.getRevision());
		deltaBuilder.setUpdatedTime(t.getUpdatedTime());
		
		if (t.getFieldsRevision() > cached.getFieldsRevision()) {
			copyTodoFields(t, cached);
			copyTodoFields(t, deltaBuilder);
		}
		
		{//resources, compare sequence only now
			List<BoardResource> add = new Vector<BoardResource>();
			List<BoardResource> delta2 = new Vector<BoardResource>();
			Map<Integer, BoardResource> update = new HashMap<Integer, BoardResource>();
			mergeSubItems(t.getResourcesList(), cached.getResourcesList(), add, delta2, update);
			cached.addAllResources(add);
			for (int idx : update.keySet()) {
				BoardResource r = update.get(idx);
				cached.setResources(idx, r);
			}
			deltaBuilder.addAllResources(delta2);
		}
		
		{//attachments, compare sequence only now
			List<TodoAttachment> add = new Vector<TodoAttachment>();
			List<TodoAttachment> delta2 = new Vector<TodoAttachment>();
			Map<Integer, TodoAttachment> update = new HashMap<Integer, TodoAttachment>();
			mergeSubItems(t.getAttachmentsList(), cached.getAttachmentsList(), add, delta2, update);
			cached.addAllAttachments(add);
			for (int idx : update.keySet()) {
				TodoAttachment r = update.get(idx);
				cached.setAttachments(idx, r);
			}
			deltaBuilder.addAllAttachments(delta2);
		}
		
		{//comments, compare sequence only now
			List<Comment> add = new Vector<Comment>();
			List<Comment> delta2 = new Vector<Comment>();
			Map<Integer, Comment> update = new HashMap<Integer, Comment>();
			mergeSubItems(t.getCommentsList(), cached.getCommentsList(), add, delta2, update);
			cached.addAllComments(add);
			for (int idx : update.keySet()) {
				Comment r = update.get(idx);
				cached.setComments(idx, r);
			}
			deltaBuilder.addAllComments(delta2);
		}
		
		{//reminders, compare sequence only now
			List<TodoReminder> add = new Vector<TodoReminder>();
			List<TodoReminder> delta2 = new Vector<TodoReminder>();
			Map<Integer, TodoReminder> update = new HashMap<Integer, TodoReminder>();
			mergeSubItems(t.getRemindersList(), cached.getRemindersList(), add, delta2, update);
			cached.addAllReminders(add);
			for (int idx : update.keySet()) {
				TodoReminder r = update.get(idx);
				cached.setReminders(idx, r);
			}
			deltaBuilder.addAllReminders(delta2);
		}		
	}


	private static void copyTodoFields(Todo t, Todo.TodoBuilder builder) {
		if (t.hasClientUuid())
			builder.setClientUuid(t.getClientUuid());
		else
			builder.clearClientUuid();
		
		if (t.hasName())
			builder.setName(t.getName());
		else
			builder.clearName();
		
		if (t.hasCreator())
			builder.setCreator(t.getCreator());
		else
			builder.clearCreator();
		
		if (t.hasIsCompleted())
			builder.setIsCompleted(t.getIsCompleted());
		else
			builder.clearIsCompleted();
		
		if (t.hasIsMarked())
			builder.setIsMarked(t.getIsMarked());
		else
			builder.clearIsMarked();
		
		if (t.hasAssignee())
			builder.setAssignee(t.getAssignee());
		else
			builder.clearAssignee();
		
		if (t.hasNote())
			builder.setNote(t.getNote());
		else
			builder.clearNote();
		
		if (t.hasDueDate())
			builder.setDueDate(t.getDueDate());
		else
			builder.clearDueDate();
		
		if (t.hasPriority())
			builder.setPriority(t.getPriority());
		else
			builder.clearPriority();
		
		if (t.hasUpdatedTime())
			builder.setUpdatedTime(t.getUpdatedTime());
		else
			builder.clearUpdatedTime();
		
		if (t.hasOrder())
			builder.setOrder(t.getOrder());
		else
			builder.clearOrder();
		
		if (t.hasFieldsRevision())
			builder.setFieldsRevision(t.getFieldsRevision());
		else
			builder.clearFieldsRevision();
	}
	
	//copy board fields
	public static void copyBoardFields(Board board, Board.BoardBuilder builder) {
		// Mirrors the presence of the board's scalar fields onto builder, clearing those the board
		// lacks. Id, owner, revision, updated time and every child list are left untouched.
		if (board.hasName())
			builder.setName(board.getName());
		else
			builder.clearName();
		
		if (board.hasDescription())
			builder.setDescription(board.getDescription());
		else
			builder.clearDescription();
		
		if (board.hasThumbnail())
			builder.setThumbnail(board.getThumbnail());
		else
			builder.clearThumbnail();
		
		if (board.hasType())
			builder.setType(board.getType());
		else
			builder.clearType();
		
		if (board.hasIsConversation())
			builder.setIsConversation(board.getIsConversation());
		else
			builder.clearIsConversation();
		
		if (board.hasIsLive())
			builder.setIsLive(board.getIsLive());
		else
			builder.clearIsLive();
		
		if (board.hasIsDefault())
			builder.setIsDefault(board.getIsDefault());
		else
			builder.clearIsDefault();
		
		if (board.hasIsRestricted())
			builder.setIsRestricted(board.getIsRestricted());
		else
			builder.clearIsRestricted();

		if (board.hasFieldsRevision())
			builder.setFieldsRevision(board.getFieldsRevision());
		else
			builder.clearFieldsRevision();
		
		if (board.hasBanner())
			builder.setBanner(board.getBanner());
		else
			builder.clearBanner();
		
		if (board.hasBannerMobile())
			builder.setBannerMobile(board.getBannerMobile());
		else
			builder.clearBannerMobile();
		
		if (board.hasEmailAddress())
			builder.setEmailAddress(board.getEmailAddress());
		else
			builder.clearEmailAddress();

		if (board.hasIsRestricted())
			builder.setIsRestricted(board.getIsRestricted());
		else
			builder.clearIsRestricted();
	}
	
	// merge an incoming page into the cached one and collect the changes in the delta builder
	public static void mergePageUpdate(Page p, Page.PageBuilder cached, Page.PageBuilder deltaBuilder) {
		// Applies an incoming page to a cached page copy and fills deltaBuilder with the changes.
		// mergeBoardUpdate calls it only for a strictly newer page revision. A deleted page on
		// either side, or a cached page with sequence 0, is replaced wholesale and reported in
		// full.
		if (cached.getIsDeleted() || p.getIsDeleted() || cached.getSequence() == 0){
			cached.clear();
			cached.mergeFrom(p);
			deltaBuilder.mergeFrom(p);
			return; //full update!
		}
		
		
		// Sequence and client uuid identify the page in the forwarded delta even when only child
		// lists changed.
		deltaBuilder.setSequence(p.getSequence());
		deltaBuilder.setClientUuid(p.getClientUuid());
		
		cached.setRevision(p.getRevision());
		cached.setUpdatedTime(p.getUpdatedTime());
		deltaBuilder.setRevision(p.getRevision());
		deltaBuilder.setUpdatedTime(p.getUpdatedTime());
		
		// Page scalar fields move only on a strictly newer fields revision, since copyPageFields
		// clears fields the incoming page omits.
		if (p.getFieldsRevision() > cached.getFieldsRevision()) {
			copyPageFields(p, cached);
			copyPageFields(p, deltaBuilder);
		}
		
		{//page elements, compare sequence only now
			// Page elements are merged the way pages are merged into a board. A binary search by
			// sequence finds the cached element, so elements must be sorted. A strictly newer
			// revision runs mergePageElementUpdate on a copy, and only the element delta is
			// forwarded.
			for (PageElement e : p.getElementsList()) {
				long sequence = e.getSequence();
				PageElement found = findByLongKey(cached.getElementsList(), sequence);
				int index = cached.getElementsList().indexOf(found);
				if ((found == null) || (index < 0)) {
					//append new page element
					cached.addElements(e);
					deltaBuilder.addElements(e);
				} else {
					if (found.getRevision() < e.getRevision()) {
						PageElement.PageElementBuilder builder = PageElement.newBuilder();
						builder.mergeFrom(found);
						
						PageElement.PageElementBuilder deltaBuilder2 = PageElement.newBuilder();
						mergePageElementUpdate(e, builder, deltaBuilder2);
						
						// Writing back through a cleared builder leaves the cached element equal
						// to the edited copy.
						PageElement.PageElementBuilder pageElemBuilder = found.toBuilder().clear();
						pageElemBuilder.mergeFrom(builder.build());
						cached.setElements(index, pageElemBuilder);
						
						deltaBuilder.addElements(deltaBuilder2.build());
					}
				}					
			}
		}
		
		{//resources, compare sequence only now
			// Page resources, tags and comments are merged by sequence and revision through
			// mergeSubItems, in the same collect-then-apply order used for boards.
			List<BoardResource> add = new Vector<BoardResource>();
			List<BoardResource> delta2 = new Vector<BoardResource>();
			Map<Integer, BoardResource> update = new HashMap<Integer, BoardResource>();
			mergeSubItems(p.getResourcesList(), cached.getResourcesList(), add, delta2, update);
			cached.addAllResources(add);
			for (int idx : update.keySet()) {
				BoardResource r = update.get(idx);
				cached.setResources(idx, r);
			}
			deltaBuilder.addAllResources(delta2);
		}
		
		{//board tags, compare sequence only now
			List<BoardTag> add = new Vector<BoardTag>();
			List<BoardTag> delta2 = new Vector<BoardTag>();
			Map<Integer, BoardTag> update = new HashMap<Integer, BoardTag>();
			mergeSubItems(p.getTagsList(), cached.getTagsList(), add, delta2, update);
			cached.addAllTags(add);
			for (int idx : update.keySet()) {
				BoardTag r = update.get(idx);
				cached.setTags(idx, r);
			}
			deltaBuilder.addAllTags(delta2);
		}
		
		{//comment, compare sequence only now
			List<Comment> add = new Vector<Comment>();
			List<Comment> delta2 = new Vector<Comment>();
			Map<Integer, Comment> update = new HashMap<Integer, Comment>();
			mergeSubItems(p.getCommentsList(), cached.getCommentsList(), add, delta2, update);
			cached.addAllComments(add);
			for (int idx : update.keySet()) {
				Comment r = update.get(idx);
				cached.setComments(idx, r);
			}
			deltaBuilder.addAllComments(delta2);
		}
					
	}
	
	// copy page fields
	public static void copyPageFields(Page p, Page.PageBuilder builder) {
		// Mirrors the presence of the page's scalar fields onto builder, clearing each field the
		// page lacks. Sequence, revision, updated time and the child lists are left as they are.
		if (p.hasClientUuid())
			builder.setClientUuid(p.getClientUuid());
		else
			builder.clearClientUuid();
		
		if (p.hasName())
			builder.setName(p.getName());
		else
			builder.clearName();
		
		if (p.hasPageType())
			builder.setPageType(p.getPageType());
		else
			builder.clearPageType();
		
		if (p.hasBackground())
			builder.setBackground(p.getBackground());
		else
			builder.clearBackground();
		
		if (p.hasThumbnail())
			builder.setThumbnail(p.getThumbnail());
		else
			builder.clearThumbnail();
			
		if (p.hasText())
			builder.setText(p.getText());
		else
			builder.clearText();

		
		if (p.hasRotation())
			builder.setRotation(p.getRotation());
		else
			builder.clearRotation();
		
		if (p.hasVector())
			builder.setVector(p.getVector());
		else
			builder.clearVector();
		
		if (p.hasUrl())
			builder.setUrl(p.getUrl());
		else
			builder.clearUrl();

		if (p.hasFileName())
			builder.setFileName(p.getFileName());
		else
			builder.clearFileName();

		if (p.hasWidth())
			builder.setWidth(p.getWidth());
		else
			builder.clearWidth();

		if (p.hasHeight())
			builder.setHeight(p.getHeight());
		else
			builder.clearHeight();

		if (p.hasOriginalWidth())
			builder.setOriginalWidth(p.getOriginalWidth());
		else
			builder.clearOriginalWidth();

		if (p.hasOriginalHeight())
			builder.setOriginalHeight(p.getOriginalHeight());
		else
			builder.clearOriginalHeight();

		if (p.hasAngle())
			builder.setAngle(p.getAngle());
		else
			builder.clearAngle();

		if (p.hasScale())
			builder.setScale(p.getScale());
		else
			builder.clearScale();
		
		if (p.hasDescription())
			builder.setDescription(p.getDescription());
		else
			builder.clearDescription();
		
		if (p.hasDisplayOrder())
			builder.setDisplayOrder(p.getDisplayOrder());
		else
			builder.clearDisplayOrder();
		
		if (p.hasFieldsRevision())
			builder.setFieldsRevision(p.getFieldsRevision());
		else
			builder.clearFieldsRevision();
		
	}	
	

	//copy page element fields
	public static void copyPageElementFields(PageElement elem, PageElement.PageElementBuilder builder) {
		
		// Mirrors client uuid, content, element type, layer and fields revision onto builder,
		// clearing any that the element lacks.
		if (elem.hasClientUuid())
			builder.setClientUuid(elem.getClientUuid());
		else
			builder.clearClientUuid();
		
		if (elem.hasContent())
			builder.setContent(elem.getContent());
		else
			builder.clearContent();
		
		if (elem.hasElementType())
			builder.setElementType(elem.getElementType());
		else
			builder.clearElementType();
		
		if (elem.hasLayer())
			builder.setLayer(elem.getLayer());
		else
			builder.clearLayer();
		
		if (elem.hasFieldsRevision())
			builder.setFieldsRevision(elem.getFieldsRevision());
		else
			builder.clearFieldsRevision();

	}
	

	// merge an incoming page element into the cached one and collect the changes in the delta builder
	public static void mergePageElementUpdate(PageElement elem, PageElement.PageElementBuilder cached, PageElement.PageElementBuilder deltaBuilder) {
		// Applies an incoming page element to a cached copy and fills deltaBuilder with the
		// changes; mergePageUpdate calls it only for a strictly newer revision. A deleted element
		// on either side, or a cached element with sequence 0, is replaced wholesale. Otherwise
		// only scalar fields, gated by fields revision, and tags are merged.
		if (cached.getIsDeleted() || elem.getIsDeleted() || cached.getSequence() == 0){
			cached.clear();
			cached.mergeFrom(elem);
			deltaBuilder.mergeFrom(elem);
			return; //full update!
		}
		
		
		deltaBuilder.setSequence(elem.getSequence());
		deltaBuilder.setClientUuid(elem.getClientUuid());
		
		cached.setRevision(elem.getRevision());
		cached.setUpdatedTime(elem.getUpdatedTime());
		deltaBuilder.setRevision(elem.getRevision());
		deltaBuilder.setUpdatedTime(elem.getUpdatedTime());
		
		if (elem.getFieldsRevision() > cached.getFieldsRevision()) {
			copyPageElementFields(elem, cached);
			copyPageElementFields(elem, deltaBuilder);
		}
		
		{//board tags, compare sequence only now
			// Element tags are the only child list of an element; they use the collect-then-apply
			// steps of mergeSubItems.
			List<BoardTag> add = new Vector<BoardTag>();
			List<BoardTag> delta2 = new Vector<BoardTag>();
			Map<Integer, BoardTag> update = new HashMap<Integer, BoardTag>();
			mergeSubItems(elem.getTagsList(), cached.getTagsList(), add, delta2, update);
			cached.addAllTags(add);
			for (int idx : update.keySet()) {
				BoardTag r = update.get(idx);
				cached.setTags(idx, r);
			}
			deltaBuilder.addAllTags(delta2);
		}
		
		
	}
	
	//////////////////////// Sync group object ///////////////
	
	public static void mergeGroupUpdate(Group delta, Group.GroupBuilder cached, Group.GroupBuilder deltaBuilder) {
		
		// Applies a group delta to the cached group and records the changes in deltaBuilder. A
		// deleted group on either side, or a cached id that StringUtils2.isBlank rejects, replaces
		// the cache wholesale. There is no revision guard: any delta past that check overwrites
		// revision and updated time. A full snapshot (previous_revision 0) marks group boards and
		// members absent from it as deleted; resources and tags are only added or updated.
		if (cached.getIsDeleted() || delta.getIsDeleted() || StringUtils2.isBlank(cached.getId())){
			cached.clear();
			cached.mergeFrom(delta);
			deltaBuilder.mergeFrom(delta);
			return; //full update!
		}
		
		boolean fullUpdate = false;
		if (delta.hasPreviousRevision() && (delta.getPreviousRevision() == 0)) {
			fullUpdate = true;
			LOG.debug("MergeGroup, got full update, uid=" + delta.getId() + ", existing revision=" + cached.getRevision() + ", new revision base=" + delta.getPreviousRevision() + ", new revision=" + delta.getRevision());
		} else {
			LOG.debug("MergeGroup, got update, uid=" + delta.getId() + ", existing revision=" + cached.getRevision() + ", new revision base=" + delta.getPreviousRevision() + ", new revision=" + delta.getRevision());
		}
		
		// Revision is written even when the delta does not carry one, in which case the field's
		// default value replaces the cached revision.
		cached.setRevision(delta.getRevision());
		cached.setUpdatedTime(delta.getUpdatedTime());
		
		deltaBuilder.setId(delta.getId());
		deltaBuilder.setRevision(delta.getRevision());
		deltaBuilder.setUpdatedTime(delta.getUpdatedTime());
		// The delta always carries the cached local revision, whether or not the incoming group
		// has one.
		deltaBuilder.setLocalRevision(cached.getLocalRevision());

		
		// Group fields move only on a strictly newer fields revision, because copyGroupFields
		// clears the fields the delta omits.
		if (delta.getFieldsRevision() > cached.getFieldsRevision()) {
			copyGroupFields(delta, cached);
			copyGroupFields(delta, deltaBuilder);
		}
				
		Set<Long> fullList = null;
		if (fullUpdate)
			fullList = new HashSet<Long>();		
		
		//group boards, incremental sync
		for (GroupBoard board : delta.getBoardsList()) {
			long sequence = board.getSequence();
			if (fullList != null)
				fullList.add(sequence);

			// Group boards are found by binary search on sequence. An existing board is updated
			// when its own revision or its board's revision is newer. The board is read without a
			// presence check, so an incoming item with no board compares as the default board's
			// revision.
			GroupBoard found = findByLongKey(cached.getBoardsList(), sequence);
			int index = cached.getBoardsList().indexOf(found);
			if (found == null || index < 0) {
				LOG.debug("MergeGroup, group board added, sequence=" + sequence + ", id=" + (board.hasBoard() ? board.getBoard().getId() : null) + ", name=" + (board.hasBoard() ? board.getBoard().getName() : null));
				cached.addBoards(board);
				deltaBuilder.addBoards(board);
			} else if ((found.getRevision() < board.getRevision()) || 
					(found.getBoard().getRevision() < board.getBoard().getRevision())) {
				//full update board
				LOG.debug("MergeGroup, group board updated, sequence=" + sequence + ", id=" + (board.hasBoard() ? board.getBoard().getId() : null) + ", name=" + (board.hasBoard() ? board.getBoard().getName() : null));
				// Unlike user board items, the cached group board is merged with the incoming one
				// rather than cleared first. Fields the incoming item leaves unset therefore keep
				// their cached values.
				cached.setBoards(index, found.toBuilder().mergeFrom(board));
				deltaBuilder.addBoards(board);
			}
		}
		
		// Group boards absent from a full snapshot are flagged deleted on a copy, kept in place
		// and reported, with a debug log naming each one.
		if (fullList != null) {
			for (int i = 0; i < cached.getBoardsCount(); i++) {
				GroupBoard board = cached.getBoards(i);
				long sequence = board.getSequence();
				if (!fullList.contains(sequence)) {
					LOG.debug("MergeGroup, group board deleted,  sequence=" + sequence + ", name=" + (board.hasBoard() ? board.getBoard().getName() : null));	
					GroupBoard.GroupBoardBuilder groupBoardBuilder = GroupBoard.newBuilder();
					groupBoardBuilder.mergeFrom(board);
					groupBoardBuilder.setIsDeleted(true);
					board = groupBoardBuilder.build();
					cached.setBoards(i, board);
					deltaBuilder.addBoards(board);									
				}
			}
		}			
		
		
		//group members, incremental sync
		
		fullList = null;
		if (fullUpdate)
			fullList = new HashSet<Long>();		
		
		// Members are compared on their own revision only. A strictly newer member is merged over
		// the cached one, and a missing one is appended.
		for (GroupUser gu : delta.getMembersList()) {
			long sequence = gu.getSequence();
			if (fullList != null)
				fullList.add(sequence);
			
			GroupUser found = findByLongKey(cached.getMembersList(), sequence);
			int index = cached.getMembersList().indexOf(found);
			if (found == null || index < 0) {
				cached.addMembers(gu);
				deltaBuilder.addMembers(gu);
			} else if (found.getRevision() < gu.getRevision()) {
				deltaBuilder.addMembers(gu);
				cached.setMembers(index, found.toBuilder().mergeFrom(gu));
			}
		}		
				
		// In this deletion pass each flagged member is looked up again by sequence. The flagged
		// copy is written at the found index, or at the loop position i when the lookup fails, and
		// in both cases the flagged member is reported.
		if (fullList != null) {
			for (int i = 0; i < cached.getMembersCount(); i++) {
				GroupUser gu = cached.getMembers(i);
				long sequence = gu.getSequence();
				if (!fullList.contains(sequence)) {
					LOG.debug("MergeGroup, group user deleted,  sequence=" + sequence + ", name=" + (gu.hasUser() ? gu.getUser().getName() : null));	
					GroupUser.GroupUserBuilder groupUserBuilder = GroupUser.newBuilder();
					groupUserBuilder.mergeFrom(gu);
					groupUserBuilder.setIsDeleted(true);
					gu = groupUserBuilder.build();
					// When the lookup succeeds, the flagged copy is merged over the found member.
					// This keeps its other fields and sets is_deleted.
					GroupUser found = findByLongKey(cached.getMembersList(), sequence);
					int index = cached.getMembersList().indexOf(found);
					if ((found != null) && (index >= 0)) {
						cached.setMembers(index, found.toBuilder().mergeFrom(gu));
					}
					else
						cached.setMembers(i, gu);
					
					deltaBuilder.addMembers(gu);									
				}
			}
		}				
		
        {//resources, compare sequence only now
        	// Group resources and tags are only added or updated through mergeSubItems; a full
        	// snapshot never marks them deleted.
        	List<MediaStream> add = new Vector<MediaStream>();
			List<MediaStream> delta2 = new Vector<MediaStream>();
			Map<Integer, MediaStream> update = new HashMap<Integer, MediaStream>();
			mergeSubItems(delta.getResourcesList(), cached.getResourcesList(), add, delta2, update);
			cached.addAllResources(add);
			for (int idx : update.keySet()) {
				MediaStream r = update.get(idx);
				cached.setResources(idx, r);
			}
			deltaBuilder.addAllResources(delta2);
        }       
        
        {//tags, compare sequence only now
	        List<UserTag> add = new Vector<UserTag>();
			List<UserTag> delta2 = new Vector<UserTag>();
			Map<Integer, UserTag> update = new HashMap<Integer, UserTag>();
			mergeSubItems(delta.getTagsList(), cached.getTagsList(), add, delta2, update);
			cached.addAllTags(add);
			for (int idx : update.keySet()) {
				UserTag r = update.get(idx);
				cached.setTags(idx, r);
			}
			deltaBuilder.addAllTags(delta2);
        }		
	}
	
	//copy group fields
	public static void copyGroupFields(Group delta, Group.GroupBuilder cached) {
		// Mirrors the presence of name, description, type, status, fields revision and timezone
		// from delta onto the builder, clearing each field the delta lacks. mergeGroupUpdate also
		// passes its delta builder as the second argument, so both builders receive the same
		// values.
		if (delta.hasName())
			cached.setName(delta.getName());
		else
			cached.clearName();
		
		if (delta.hasDescription())
			cached.setDescription(delta.getDescription());
		else
			cached.clearDescription();
		
		if (delta.hasType())
			cached.setType(delta.getType());
		else
			cached.clearType();
		
		if (delta.hasStatus())
			cached.setStatus(delta.getStatus());
		else
			cached.clearStatus();
		
		if (delta.hasFieldsRevision())
			cached.setFieldsRevision(delta.getFieldsRevision());
		else
			cached.clearFieldsRevision();
		
		if (delta.hasTimezone())
			cached.setTimezone(delta.getTimezone());
		else
			cached.clearTimezone();

	}
	
	//////////////////////// Sync contacts object ///////////////
	
	public static void mergeContactsUpdate(SerializableMessage.ContactsUpdate delta,
			SerializableMessage.ContactsUpdate.ContactsUpdateBuilder cached,
			SerializableMessage.ContactsUpdate.ContactsUpdateBuilder deltaBuilder) {

		// Merges a contacts delta keyed by user id rather than by sequence. Lookups use
		// findByExternalKey, a linear scan, so no ordering is needed. An existing contact is
		// updated only when its online flag changes; any other difference in that contact is
		// ignored and logged. There is no reset path: the cached builder is always edited in
		// place.
		boolean fullUpdate = false;
		if (delta.hasPreviousRevision() && (delta.getPreviousRevision() == 0)) {
			fullUpdate = true;
			LOG.debug("MergeContacts, got full update,  existing revision=" + cached.getRevision() + ", new revision base=" + delta.getPreviousRevision() + ", new revision=" + delta.getRevision());
		} else {
			LOG.debug("MergeContacts, got update,  existing revision=" + cached.getRevision() + ", new revision base=" + delta.getPreviousRevision() + ", new revision=" + delta.getRevision());
		}
		
		// Revision goes to both builders only when present in the delta.
		if (delta.hasRevision()) {
			cached.setRevision(delta.getRevision());
			deltaBuilder.setRevision(delta.getRevision());
		}
		
		Set<String> fullList = null;
		if (fullUpdate)
			fullList = new HashSet<String>();	
		
		// An empty users list skips the whole merge, so even a full snapshot with no users leaves
		// the cached list unchanged.
		if (delta.getUsersCount() > 0) {
			for (UserInfo2 detail : delta.getUsersList()) {
				String userUid = detail.getId();
				if (fullList != null)
					fullList.add(userUid);
				
				UserInfo2 found = findByExternalKey(cached.getUsersList(), userUid);
				int index = cached.getUsersList().indexOf(found);
				// A contact whose id is not cached is appended to the cache and reported whole.
				if (found == null || index < 0) {
					cached.addUsers(detail);
					deltaBuilder.addUsers(detail);
				} else {
					//only update for online changes
					if (found.getOnline() != detail.getOnline()) {
						// The online change is applied by merging the whole incoming contact over
						// the cached one, so other set fields of the incoming contact are carried
						// along with it.
						UserInfo2.UserInfoBuilder newFound = found.toBuilder();
						newFound.mergeFrom(detail);
						cached.setUsers(index, newFound);
						deltaBuilder.addUsers(detail);
					} else {
						LOG.info("MergeContacts, contact skipped, id=" + userUid + ", online=" + detail.getOnline());
					}
					
				}		
			}
			
			// This runs after the merge, so cached users missing from the full list and still
			// online are reported offline in the delta. The cached list is then replaced by the
			// delta list as sent.
			if (fullUpdate) {
				//report cached online contacts missing from the full list as offline in the delta
				for (int i = 0; i < cached.getUsersCount(); i++) {
					// Example: cached users A (online) and B (offline) and a snapshot listing only
					// C. A is reported with online false and the cached revision, which by now is
					// the snapshot's revision if it carried one. B is not reported.
					UserInfo2 cachedUser = cached.getUsers(i);
					String cachedUid = cachedUser.getId();
					if ((fullList != null) && (!fullList.contains(cachedUid)) && cachedUser.getOnline()) {
						UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
						builder.mergeFrom(cachedUser);
						builder.setOnline(false);
						builder.setRevision(cached.getRevision());
						deltaBuilder.addUsers(builder.build());
					}
				}

				
				//clear the list and use the new one directly
				cached.clearUsers();
				// The replacement happens after the report, so users reported offline here are not
				// kept in the cache. In the example, A and B are both gone once the snapshot list
				// is in.
				cached.addAllUsers(delta.getUsersList());

			}
		}
	}		

	// apply an offline user request to the cached user
	public static void applyUserOfflineRequest(OfflineRequest req,
			UserInfo2.UserInfoBuilder builder) {
		
		// Replays one queued user request onto the cached user builder according to its type.
		// Requests without an embedded user are ignored silently, and unknown types are logged.
		// Each handler copies only the fields it owns, so anything the request leaves unset keeps
		// its cached value.
		if (req.hasObject() && req.getObject().hasUser()) {
			UserInfo2 userRef = req.getObject().getUser();
			switch (req.getType()) {
			case USER_REQUEST_UPLOAD_PROFILE_PICTURES: {
				applyUserProfileOffline(userRef, builder);
			}break;
			case USER_REQUEST_UPDATE_PICTURES: {
				applyUserPictureOffline(userRef, builder);
			} break;
			case USER_REQUEST_UPDATE_NAME: {
				applyUserNameOffline(userRef, builder);
			}break;
			case USER_REQUEST_UPDATE_PHONE: {
				applyUserPhoneOffline(userRef, builder);
			}break;
			case USER_REQUEST_UPDATE_USER_BOARD: {
				applyUserBoardOffline(userRef, builder);
			}break;
			default:
				LOG.error("not supported offline request type: " + req.getType());
			}
		}
	}

	private static void applyUserBoardOffline(UserInfo2 userRef,
			UserInfo2.UserInfoBuilder userAuthRecordBuilder) {
		
		// Updates favorite and category of board items that are already cached. Items are found by
		// binary search on sequence. An item sent with sequence 0 is logged and skipped, as is any
		// sequence the cache does not hold.
		if (userRef.getBoardsCount() > 0) {
			for (UserBoardItem item : userRef.getBoardsList()) {
				long sequence = item.getSequence();
				if (sequence == 0) {
					LOG.error("UserBoard sequence=" + sequence);
					continue;
				}
				List<UserBoardItem> list = userAuthRecordBuilder.getBoardsList();
				UserBoardItem cached = findByLongKey(list, sequence);
				int index = list.indexOf(cached);
				if (cached == null || index < 0) {
					LOG.error("UserBoard not found, sequence=" + sequence);
					continue;
				}
				// Favorite and category are each copied only when set in the request; the edited
				// copy then replaces the cached item at its index.
				UserBoardItem.UserBoardItemBuilder builder = UserBoardItem.newBuilder().mergeFrom(cached);
				
				if (item.hasFavorite())
					builder.setFavorite(item.getFavorite());
				if (item.hasCategory())
					builder.setCategory(item.getCategory());
								
				UserBoardItem.UserBoardItemBuilder res = cached.toBuilder().clear();
				res.mergeFrom(builder.build());
				userAuthRecordBuilder.setBoards(index, res);		
			}
		}
	}

	private static void applyUserProfileOffline(UserInfo2 userRef,
			UserInfo2.UserInfoBuilder builder) {
		
		// Records local picture paths for a profile upload. For each size whose path is non-empty,
		// the picture value is set to 0 and the path is stored. An empty path leaves that size as
		// it was.
		if (userRef.hasPicturePath()){
			String path = userRef.getPicturePath();
			if (path != null && path.length() > 0) {
				builder.setPicture(0);
				builder.setPicturePath(path);
			}
		}
		
		if (userRef.hasPicture2xPath()) {
			String path = userRef.getPicture2xPath();
			if (path != null && path.length() > 0) {
				builder.setPicture2x(0);
				builder.setPicture2xPath(path);
			}
		}
		if (userRef.hasPicture4xPath()) {
			String path = userRef.getPicture4xPath();
			if (path != null && path.length() > 0) {
				builder.setPicture4x(0);
				builder.setPicture4xPath(path);
			}
		}
	}

	private static void applyUserPictureOffline(UserInfo2 userRef,
			UserInfo2.UserInfoBuilder builder) {
		
		// Counterpart of the upload step. For each size, a picture value present in the request is
		// stored and the matching local path is cleared.
		if (userRef.hasPicture()){
			builder.setPicture(userRef.getPicture());
			builder.clearPicturePath();
		}
		if (userRef.hasPicture2x()){
			builder.setPicture2x(userRef.getPicture2x());
			builder.clearPicture2xPath();
		}
		if (userRef.hasPicture4x()){
			builder.setPicture4x(userRef.getPicture4x());
			builder.clearPicture4xPath();
		}
	}

	private static void applyUserNameOffline(UserInfo2 userRef,
			UserInfo2.UserInfoBuilder builder) {
		
		// Copies name, first name and last name only when present. Unlike copyUserFields, absent
		// fields are left as they are and never cleared.
		if (userRef.hasName())
			builder.setName(userRef.getName());
		if (userRef.hasFirstName())
			builder.setFirstName(userRef.getFirstName());
		if (userRef.hasLastName())
			builder.setLastName(userRef.getLastName());
	}

	private static void applyUserPhoneOffline(UserInfo2 userRef,
			UserInfo2.UserInfoBuilder builder) {
		
		// Only the phone number is taken from the request, and only when it is set.
		if (userRef.hasPhoneNumber())
			builder.setPhoneNumber(userRef.getPhoneNumber());
	}

	public static void applyBoardOfflineRequest(OfflineRequest req,
			Board.BoardBuilder builder) {

		if (req.hasObject() && req.getObject().hasBoard()) {
			Board boardRef = req.getObject().getBoard();
			switch (req.getType()) {
			case BOARD_REQUEST_UPDATE_BOARD: {
				applyBoardUpdateOffline(boardRef, builder);
			} break;
			case BOARD_REQUEST_CREATE_COMMENT: {
				applyBoardCommentCreateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPLOAD_COMMENT: {
				applyBoardCommentUploadOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPDATE_COMMENT: {
				applyBoardCommentUpdateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_DELETE_COMMENT: {
				applyBoardCommentDeleteOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPLOAD_RESOURCE: {
				applyResourceUploadOffline(boardRef, builder, req);
			}break;
			case BOARD_REQUEST_DELETE_RESOURCE: {
				applyResourceDeleteOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_CREATE_PAGE: {
				applyPageCreateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPLOAD_PAGE: {
				applyPageUploadOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPDATE_PAGE: {
				applyPageUpdateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_DELETE_PAGE: {
				applyPageDeleteOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_CREATE_PAGE_ELEMENT: {
				applyPageElementCreateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPDATE_PAGE_ELEMENT: {
				applyPageElementUpdateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPLOAD_PAGE_ELEMENT: {
				applyPageElementUploadOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_DELETE_PAGE_ELEMENT: {
				applyPageElementDeleteOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_CREATE_PAGE_COMMENT: {
				applyPageCommentCreateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPLOAD_PAGE_COMMENT: {
				applyPageCommentUploadOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPDATE_PAGE_COMMENT: {
				applyPageCommentUpdateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_DELETE_PAGE_COMMENT: {
				applyPageCommentDeleteOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_CREATE_PAGE_GROUP: {
				applyPageGroupCreateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPDATE_PAGE_GROUP: {
				applyPageGroupUpdateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_DELETE_PAGE_GROUP: {
				applyPageGroupDeleteOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_CREATE_TODO: {
				applyTodoCreateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPDATE_TODO:
			case BOARD_REQUEST_SET_TODO_ASSIGNEE:
			case BOARD_REQUEST_SET_TODO_DUE_DATE:
			case BOARD_REQUEST_SET_TODO_COMPLETED:{
				applyTodoUpdateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_DELETE_TODO: {
				applyTodoDeleteOffline(boardRef, builder);
			}break;
			// Creating, updating and deleting a reminder all use one handler. It merges a reminder
			// whose client uuid is cached and appends any other, so a delete takes effect only if
			// the request's reminder carries the deleted flag itself.
			case BOARD_REQUEST_CREATE_TODO_REMINDER:	
			case BOARD_REQUEST_UPDATE_TODO_REMINDER:	
			case BOARD_REQUEST_DELETE_TODO_REMINDER:{
				applyTodoReminderUpdateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_CREATE_TODO_COMMENT:	{
				applyTodoReminderCreateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPDATE_TODO_COMMENT:	{
				applyTodoCommentUpdateOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_DELETE_TODO_COMMENT:	{
				applyTodoCommentDeleteOffline(boardRef, builder);
			}break;
			case BOARD_REQUEST_UPDATE_TODO_ATTACHMENT:	{
				applyTodoAttachmentOffline(boardRef, builder);
			}break;
			default:
				LOG.error("not supported offline request type: " + req.getType());
			}
		}
	}
	
	private static void applyTodoAttachmentOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		if (boardRef.getTodosCount() != 0) {
			for (Todo todoRef : boardRef.getTodosList()) {
				String todoClientUuid = todoRef.getClientUuid();
				Todo cachedTodo = findByClientUuid(boardBuilder.getTodosList(), todoClientUuid);
				int todoIndex = boardBuilder.getTodosList().indexOf(cachedTodo);
				if (cachedTodo == null || todoIndex < 0) {
					LOG.error("offline upate todo attachment with non-exiting todo clientUuid=" + todoClientUuid);
					continue;
				}
				Todo.TodoBuilder todoBuilder = Todo.newBuilder();
				todoBuilder.mergeFrom(cachedTodo);	
								
				for (TodoAttachment attachementRef : todoRef.getAttachmentsList()) {
					String attachementClientUuid = attachementRef.getClientUuid();
					TodoAttachment cachedAttachment = findByClientUuid(todoBuilder.getAttachmentsList(), attachementClientUuid);
					int attachmentIndex = todoBuilder.getAttachmentsList().indexOf(cachedAttachment);
					if (cachedAttachment != null && attachmentIndex >= 0) {
						//copy attachment from the request to the cached one
						TodoAttachment.TodoAttachmentBuilder builder = TodoAttachment.newBuilder();
						// The cached attachment is replaced by the request's version outright
						// rather than merged, so fields only the cached attachment had are
						// dropped.
						builder.mergeFrom(attachementRef);
						TodoAttachment.TodoAttachmentBuilder res = cachedAttachment.toBuilder().clear();
						res.mergeFrom(builder.build());
						todoBuilder.setAttachments(attachmentIndex, res);	
					} else {
						todoBuilder.addAttachments(attachementRef);
					}
				}
				//copy new todo bean to cached board
				Todo.TodoBuilder res = cachedTodo.toBuilder().clear();
				res.mergeFrom(todoBuilder.build());
				boardBuilder.setTodos(todoIndex, res);	
			}
		}
	}

	private static void applyTodoCommentDeleteOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		if (boardRef.getTodosCount() != 0) {
			for (Todo todoRef : boardRef.getTodosList()) {
				String todoClientUuid = todoRef.getClientUuid();
				Todo cachedTodo = findByClientUuid(boardBuilder.getTodosList(), todoClientUuid);
				int todoIndex = boardBuilder.getTodosList().indexOf(cachedTodo);
				if (cachedTodo == null || todoIndex < 0) {
					LOG.error("offline delete todo comment with non-exiting todo clientUuid=" + todoClientUuid);
					continue;
				}
				Todo.TodoBuilder todoBuilder = Todo.newBuilder();
				todoBuilder.mergeFrom(cachedTodo);	
								
				for (Comment commentRef : todoRef.getCommentsList()) {
					String commentClientUuid = commentRef.getClientUuid();
					Comment cachedComment = findByClientUuid(todoBuilder.getCommentsList(), commentClientUuid);
					int commentIndex = todoBuilder.getCommentsList().indexOf(cachedComment);
					if (cachedComment != null && commentIndex >= 0) {
						//mark the cached comment as deleted
						Comment.CommentBuilder builder = Comment.newBuilder();
						builder.mergeFrom(cachedComment);
						builder.setIsDeleted(true);
						Comment.CommentBuilder res = cachedComment.toBuilder().clear();
						res.mergeFrom(builder.build());
						todoBuilder.setComments(commentIndex, res);	
					} else {
						LOG.error("offline delete todo comment with non-exiting comment clientUuid=" + commentClientUuid);
					}
				}
				//copy new todo bean to cached board
				Todo.TodoBuilder res = cachedTodo.toBuilder().clear();
				res.mergeFrom(todoBuilder.build());
				boardBuilder.setTodos(todoIndex, res);	
			}
		}
	}

	private static void applyTodoCommentUpdateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		if (boardRef.getTodosCount() != 0) {
			for (Todo todoRef : boardRef.getTodosList()) {
				String todoClientUuid = todoRef.getClientUuid();
				Todo cachedTodo = findByClientUuid(boardBuilder.getTodosList(), todoClientUuid);
				int todoIndex = boardBuilder.getTodosList().indexOf(cachedTodo);
				if (cachedTodo == null || todoIndex < 0) {
					LOG.error("offline update todo comment with non-exiting todo clientUuid=" + todoClientUuid);
					continue;
				}
				Todo.TodoBuilder todoBuilder = Todo.newBuilder();
				todoBuilder.mergeFrom(cachedTodo);	
								
				for (Comment commentRef : todoRef.getCommentsList()) {
					String commentClientUuid = commentRef.getClientUuid();
					Comment cachedComment = findByClientUuid(todoBuilder.getCommentsList(), commentClientUuid);
					int commentIndex = todoBuilder.getCommentsList().indexOf(cachedComment);
					if (cachedComment != null && commentIndex >= 0) {
						//copy comment from the request to the cached one
						Comment.CommentBuilder builder = Comment.newBuilder();
						builder.mergeFrom(cachedComment);
						builder.mergeFrom(commentRef);
						Comment.CommentBuilder res = cachedComment.toBuilder().clear();
						res.mergeFrom(builder.build());
						todoBuilder.setComments(commentIndex, res);	
					} else {
						LOG.error("offline update todo comment with non-exiting comment clientUuid=" + commentClientUuid);
					}
				}
				//copy new todo bean to cached board
				Todo.TodoBuilder res = cachedTodo.toBuilder().clear();
				res.mergeFrom(todoBuilder.build());
				boardBuilder.setTodos(todoIndex, res);	
			}
		}
	}

	private static void applyTodoReminderCreateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		if (boardRef.getTodosCount() != 0) {
			for (Todo todoRef : boardRef.getTodosList()) {
				String todoClientUuid = todoRef.getClientUuid();
				Todo cachedTodo = findByClientUuid(boardBuilder.getTodosList(), todoClientUuid);
				int todoIndex = boardBuilder.getTodosList().indexOf(cachedTodo);
				if (cachedTodo == null || todoIndex < 0) {
					LOG.error("offline create todo reminder on a non-exiting todo clientUuid=" + todoClientUuid);
					continue;
				}
				Todo.TodoBuilder todoBuilder = Todo.newBuilder();
				todoBuilder.mergeFrom(cachedTodo);	
								
				for (Comment commentRef : todoRef.getCommentsList()) {
					String commentClientUuid = commentRef.getClientUuid();
					Comment cachedComment = findByClientUuid(todoBuilder.getCommentsList(), commentClientUuid);
					if (cachedComment == null) {
						Comment.CommentBuilder builder = Comment.newBuilder();
						builder.mergeFrom(commentRef);
						// The new comment keeps the client uuid sent in the request, so later
						// requests can find it.
						builder.setClientUuid(commentClientUuid);
						Comment newComment = builder.build();
						todoBuilder.addComments(newComment);
						
						//a board holding only the new comment, used for the TODO_COMMENT feed
						Board.BoardBuilder feedBoardBuilder = Board.newBuilder();
						feedBoardBuilder.setId(boardBuilder.getId());
						Todo.TodoBuilder feedTodoBuilder = Todo.newBuilder();
						if (todoRef.hasClientUuid())
							feedTodoBuilder.setClientUuid(todoRef.getClientUuid());
						feedTodoBuilder.addComments(newComment);
						feedBoardBuilder.addTodos(feedTodoBuilder.build());
						createOfflineFeed(FeedType.FEED_TODO_COMMENT, feedBoardBuilder, boardBuilder);
					} else {
						if (!cachedTodo.hasSequence())
							LOG.error("offline create todo  with exiting clientUuid=" + commentClientUuid);
					}
				}
				//copy new todo bean to cached board
				Todo.TodoBuilder res = cachedTodo.toBuilder().clear();
				res.mergeFrom(todoBuilder.build());
				boardBuilder.setTodos(todoIndex, res);	
			}
		}
	}

	private static void applyTodoReminderUpdateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// A request reminder whose client uuid is cached is merged over the cached reminder; any
		// other reminder is appended. Nothing here sets the deleted flag on its own.
		if (boardRef.getTodosCount() != 0) {
			for (Todo todoRef : boardRef.getTodosList()) {
				String todoClientUuid = todoRef.getClientUuid();
				Todo cachedTodo = findByClientUuid(boardBuilder.getTodosList(), todoClientUuid);
				int todoIndex = boardBuilder.getTodosList().indexOf(cachedTodo);
				if (cachedTodo == null || todoIndex < 0) {
					LOG.error("offline update todo reminder on a non-exiting todo clientUuid=" + todoClientUuid);
					continue;
				}
				Todo.TodoBuilder todoBuilder = Todo.newBuilder();
				todoBuilder.mergeFrom(cachedTodo);	
								
				for (TodoReminder reminderRef : todoRef.getRemindersList()) {
					String reminderClientUuid = reminderRef.getClientUuid();
					TodoReminder cachedReminder = findByClientUuid(todoBuilder.getRemindersList(), reminderClientUuid);
					int reminderIndex = todoBuilder.getRemindersList().indexOf(cachedReminder);
					
					if (cachedReminder != null && reminderIndex >= 0) {
						//copy reminder from the request to the cached one
						todoBuilder.setReminders(reminderIndex, cachedReminder.toBuilder().mergeFrom(reminderRef));
					} else {
						todoBuilder.addReminders(reminderRef);
					}
				}
				//copy new todo bean to cached board
				Todo.TodoBuilder res = cachedTodo.toBuilder().clear();
				res.mergeFrom(todoBuilder.build());
				boardBuilder.setTodos(todoIndex, res);	
			}
		}
		
	}

	private static void applyTodoDeleteOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		if (boardRef.getTodosCount() != 0) {
			for (Todo todoRef : boardRef.getTodosList()) {
				String todoClientUuid = todoRef.getClientUuid();
				Todo cachedTodo = findByClientUuid(boardBuilder.getTodosList(), todoClientUuid);
				int todoIndex = boardBuilder.getTodosList().indexOf(cachedTodo);
				if (cachedTodo == null || todoIndex < 0) {
					LOG.error("offline delete board todo with non-exiting comment clientUuid=" + todoClientUuid);
					continue;
				}
				Todo.TodoBuilder todoBuilder = Todo.newBuilder();
				todoBuilder.mergeFrom(cachedTodo);	
								
				todoBuilder.setIsDeleted(true);
				//copy new todo bean to cached board
				Todo.TodoBuilder res = cachedTodo.toBuilder().clear();
				res.mergeFrom(todoBuilder.build());
				boardBuilder.setTodos(todoIndex, res);	
			}
		}		
	}

	private static void applyTodoUpdateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Copies each editable field the request sets: name, note, due date, order, completed,
		// marked and assignee. Fields left unset keep their cached values, unlike copyTodoFields
		// which clears them.
		if (boardRef.getTodosCount() != 0) {
			for (Todo todoRef : boardRef.getTodosList()) {
				String todoClientUuid = todoRef.getClientUuid();
				Todo cachedTodo = findByClientUuid(boardBuilder.getTodosList(), todoClientUuid);
				int todoIndex = boardBuilder.getTodosList().indexOf(cachedTodo);
				if (cachedTodo == null || todoIndex < 0) {
					LOG.error("offline update board todo with non-exiting comment clientUuid=" + todoClientUuid);
					continue;
				}
				Todo.TodoBuilder todoBuilder = Todo.newBuilder();
				todoBuilder.mergeFrom(cachedTodo);	
								
				if (todoRef.hasName())
					todoBuilder.setName(todoRef.getName());
				if (todoRef.hasNote())
					todoBuilder.setNote(todoRef.getNote());
				if (todoRef.hasDueDate())
					todoBuilder.setDueDate(todoRef.getDueDate());				
				if (todoRef.hasOrder())
					todoBuilder.setOrder(todoRef.getOrder());
				if (todoRef.hasIsCompleted())
					todoBuilder.setIsCompleted(todoRef.getIsCompleted());
				if (todoRef.hasIsMarked())
					todoBuilder.setIsMarked(todoRef.getIsMarked());
				if (todoRef.hasAssignee())
					todoBuilder.setAssignee(todoRef.getAssignee());
								
				//copy new todo bean to cached board
				Todo.TodoBuilder res = cachedTodo.toBuilder().clear();
				res.mergeFrom(todoBuilder.build());
				boardBuilder.setTodos(todoIndex, res);	
			}
		}
		
	}

	private static void applyTodoCreateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		if (boardRef.getTodosCount() != 0) {
			for (Todo todoRef : boardRef.getTodosList()) {
				String todoClientUuid = todoRef.getClientUuid();
				Todo cachedTodo = findByClientUuid(boardBuilder.getTodosList(), todoClientUuid);
				if (cachedTodo == null) {
					boardBuilder.addTodos(todoRef);
					
					//a board holding only the new todo, used for the TODO_CREATE feed
					Board.BoardBuilder feedBoardBuilder = Board.newBuilder();
					feedBoardBuilder.setId(boardBuilder.getId());
					feedBoardBuilder.addTodos(todoRef);
					createOfflineFeed(FeedType.FEED_TODO_CREATE, feedBoardBuilder, boardBuilder);
				} else {
					if (!cachedTodo.hasSequence())
						LOG.error("offline create todo  with exiting clientUuid=" + todoClientUuid);
				}
			}
		}
	}

	private static void applyResourceDeleteOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Flags resources matched by client uuid as deleted, on a copy written back at the same
		// index. Resources not found are logged.
		if (boardRef.getResourcesCount() != 0) {
			for (BoardResource resRef : boardRef.getResourcesList()) {
				String resClientUuid = resRef.getClientUuid();
				BoardResource cachedRes = findByClientUuid(boardBuilder.getResourcesList(), resClientUuid);
				int resIndex = boardBuilder.getResourcesList().indexOf(cachedRes);
				if (cachedRes != null && resIndex >= 0) {
					BoardResource.BoardResourceBuilder builder = BoardResource.newBuilder().mergeFrom(cachedRes);
					builder.setIsDeleted(true);
					BoardResource.BoardResourceBuilder res = cachedRes.toBuilder().clear();
					res.mergeFrom(builder.build());
					boardBuilder.setResources(resIndex, res);			
				} else {
					LOG.error("offline delete resource with exiting clientUuid=" + resClientUuid);
				}
			}
		}		
	}

	private static void applyResourceUploadOffline(Board boardRef,
			Board.BoardBuilder boardBuilder, OfflineRequest req) {
		// The first param of resource type gives the type for the whole request, and it is read
		// only when the request carries resources. Each resource with a new client uuid is
		// appended and announced with a pages create feed. Resources already cached are left
		// unchanged.
		String resourceType = null;
		if (boardRef.getResourcesCount() != 0) {
			//get the resource type parameter first
			for (ResourceRequest subReq : req.getParamsList()) {
				if (subReq.getType() == ResourceRequestType.RESOURCE_REQUEST_RESOURCE_TYPE) {
					resourceType = subReq.getValue();
					break;
				}
			}
			for (BoardResource resRef : boardRef.getResourcesList()) {
				String resClientUuid = resRef.getClientUuid();
				BoardResource cachedRes = findByClientUuid(boardBuilder.getResourcesList(), resClientUuid);
				if (cachedRes == null) {
					boardBuilder.addResources(resRef);
					
					//a board holding only the new resource, used for the FEED_PAGES_CREATE feed
					Board.BoardBuilder feedBoardBuilder = Board.newBuilder();
					// The feed is skipped only for a non-blank type exactly equal to cover. A
					// request with no type param leaves resourceType null, which counts as blank,
					// so the feed is created.
					feedBoardBuilder.setId(boardBuilder.getId());
					feedBoardBuilder.addResources(resRef);	
					//don't trigger feed_page_create for cover_photo
					if ((StringUtils2.isBlank(resourceType) || !resourceType.equals("cover")))
						createOfflineFeed(FeedType.FEED_PAGES_CREATE, feedBoardBuilder, boardBuilder);
				} else {
					if (!cachedRes.hasSequence())
						LOG.error("offline create resource with exiting clientUuid=" + resClientUuid);
				}
			}
		}
	}

	private static void applyBoardCommentDeleteOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Flags board comments matched by client uuid as deleted; the comments stay in the list
		// and unmatched ones are logged.
		if (boardRef.getCommentsCount() != 0) {
			for (Comment comRef : boardRef.getCommentsList()) {
				String comClientUuid = comRef.getClientUuid();
				Comment cachedCom = findByClientUuid(boardBuilder.getCommentsList(), comClientUuid);
				int commIndex = boardBuilder.getCommentsList().indexOf(cachedCom);
				if (cachedCom != null && commIndex >= 0) {
					Comment.CommentBuilder builder = Comment.newBuilder();
					builder.mergeFrom(cachedCom);
					builder.setIsDeleted(true);
					Comment.CommentBuilder res = cachedCom.toBuilder().clear();
					res.mergeFrom(builder.build());
					boardBuilder.setComments(commIndex, res);					
				} else {
					LOG.error("offline delete board comment with non-exiting comment clientUuid=" + comClientUuid);
				}
			}
		}		
	}

	private static void applyBoardCommentUpdateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Updates board comments matched by client uuid by merging the request comment over the
		// cached one, so fields the request leaves unset keep their cached values.
		if (boardRef.getCommentsCount() != 0) {
			for (Comment comRef : boardRef.getCommentsList()) {
				String comClientUuid = comRef.getClientUuid();
				Comment cachedCom = findByClientUuid(boardBuilder.getCommentsList(), comClientUuid);
				int commIndex = boardBuilder.getCommentsList().indexOf(cachedCom);
				if (cachedCom != null && commIndex >= 0) {
					Comment.CommentBuilder builder = Comment.newBuilder();
					builder.mergeFrom(cachedCom);
					builder.mergeFrom(comRef);
					Comment.CommentBuilder res = cachedCom.toBuilder().clear();
					res.mergeFrom(builder.build());
					boardBuilder.setComments(commIndex, res);					
				} else {
					LOG.error("offline update board comment with non-exiting comment clientUuid=" + comClientUuid);
				}
			}
		}		
	}

	private static void applyBoardCommentUploadOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		// Upload is handled exactly like create, including the board comment feed.
		applyBoardCommentCreateOffline(boardRef, boardBuilder);
	}

	private static void applyBoardCommentCreateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		// Appends board comments whose client uuid is not cached yet, each with its own board
		// comment feed. A comment already present is logged only when the cached copy has no
		// sequence.
		if (boardRef.getCommentsCount() != 0) {
			for (Comment comRef : boardRef.getCommentsList()) {
				String comClientUuid = comRef.getClientUuid();
				Comment cachedCom = findByClientUuid(boardBuilder.getCommentsList(), comClientUuid);
				if (cachedCom == null) {
					//set the new comment to cached board
					boardBuilder.addComments(comRef);
					
					//a board holding only the new comment, used for the BOARD_COMMENT feed
					Board.BoardBuilder feedBoardBuilder = Board.newBuilder();
					feedBoardBuilder.setId(boardBuilder.getId());
					feedBoardBuilder.addComments(comRef);					
					createOfflineFeed(FeedType.FEED_BOARD_COMMENT, feedBoardBuilder, boardBuilder);					
				} else {
					if (!cachedCom.hasSequence())
						LOG.error("offline create page resource with exiting clientUuid=" + comClientUuid);
				}
			}
		}		
	}
	
	private static void createOfflineFeed(FeedType feedType, Board.BoardBuilder feedBoardBuilder, Board.BoardBuilder boardBuilder) {
		// Builds a feed entry for a change made offline and appends it to the cached board's
		// feeds. When BinderSession reports no current user id, nothing is created. The actor is a
		// user carrying only that id, and created time, updated time and timestamp share one
		// System.currentTimeMillis reading. No sequence is set on the feed.
		String userId = BinderSession.getCurrentUserId();
		if (userId != null) {
			UserInfo2.UserInfoBuilder user = UserInfo2.newBuilder();
			user.setId(userId);
			
			ObjectFeed.ObjectFeedBuilder feedBuilder = ObjectFeed.newBuilder();
			
			feedBuilder.setBoard(feedBoardBuilder.build());
			feedBuilder.setActor(user.build());
			
			long time = System.currentTimeMillis();
			feedBuilder.setCreatedTime(time);
			feedBuilder.setUpdatedTime(time);
			feedBuilder.setTimestamp(time);
			feedBuilder.setType(feedType);
			
			//set feeds to cached board
			boardBuilder.addFeeds(feedBuilder.build());
			
			LOG.debug("OFFLINE_FEED, create new feed type=" + feedType.name() + ". total feeds in board=" +  boardBuilder.getFeedsCount());
		}
	}

	/**
	 * A request without a name leaves the cached board unchanged.
	 */
	private static void applyBoardUpdateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		//only update board name
		if (boardRef.hasName())
			boardBuilder.setName(boardRef.getName());
	}

	private static void applyPageGroupDeleteOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		// Flags page groups matched by client uuid as deleted and writes them back at their index;
		// page groups that are not found are logged.
		for (PageGroup pageGroup : boardRef.getPageGroupsList()) {
			String clientUuid = pageGroup.getClientUuid();
			PageGroup matched = findByClientUuid(boardBuilder.getPageGroupsList(), clientUuid);
			int index = boardBuilder.getPageGroupsList().indexOf(matched);
			if (matched != null) {
				PageGroup.PageGroupBuilder tmp = PageGroup
						.newBuilder().mergeFrom(matched);
				tmp.setIsDeleted(true);
				boardBuilder.setPageGroups(index, tmp.build());
			} else  {
				LOG.error("offline delete page group with non-exiting clientUuid=" + clientUuid);
			}
		}
	}

	private static void applyPageGroupUpdateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Only the name of a matched page group is updated, and only when the request sets it.
		for (PageGroup pageGroup : boardRef.getPageGroupsList()) {
			String clientUuid = pageGroup.getClientUuid();
			PageGroup matched = findByClientUuid(boardBuilder.getPageGroupsList(), clientUuid);
			int index = boardBuilder.getPageGroupsList().indexOf(matched);
			if (matched != null && index >= 0) {
				PageGroup.PageGroupBuilder tmp = PageGroup
						.newBuilder().mergeFrom(matched);
				if (pageGroup.hasName())
					tmp.setName(pageGroup.getName());
				
				boardBuilder.setPageGroups(index, tmp.build());
			} else  {
				LOG.error("offline update page group with non-exiting clientUuid=" + clientUuid);
			}
		}
	}

	
	private static void applyPageGroupCreateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		// Appends page groups whose client uuid is not cached yet; no feed is created. A page
		// group already present is logged only when the cached copy has no sequence.
		for (PageGroup pageGroup : boardRef.getPageGroupsList()) {
			String clientUuid = pageGroup.getClientUuid();
			PageGroup cachedPageGroup = findByClientUuid(boardBuilder.getPageGroupsList(), clientUuid);
			if (cachedPageGroup == null) {
				//set the new page group to cached board
				boardBuilder.addPageGroups(pageGroup);
			} else {
				if (!cachedPageGroup.hasSequence())
					LOG.error("offline create page group with existing client_uuid=" + clientUuid);
			}
		}
	}

	private static void applyPageCommentUpdateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {

		// Locates each page by client uuid, then edits its comments on a copy. Only the comment
		// text is taken from the request, and only when set. The page copy is written back even if
		// none of its comments matched.
		for (Page pageRef : boardRef.getPagesList()) {
			String pageClientUuid = pageRef.getClientUuid();
			Page cachedPage = findByClientUuid(boardBuilder.getPagesList(), pageClientUuid);
			int pageIndex = boardBuilder.getPagesList().indexOf(cachedPage);
			
			if ((cachedPage != null) && (pageIndex >= 0)) {
				Page.PageBuilder pageBuilder = Page.newBuilder();
				pageBuilder.mergeFrom(cachedPage);
				
				for (Comment comRef: pageRef.getCommentsList()) {
					String comClientUuid = comRef.getClientUuid();
					Comment cachedCom = findByClientUuid(pageBuilder.getCommentsList(), comClientUuid);
					int commIndex = pageBuilder.getCommentsList().indexOf(cachedCom);
					if (cachedCom != null && commIndex >= 0) {
						Comment.CommentBuilder builder = Comment.newBuilder().mergeFrom(cachedCom);
						if (comRef.hasText())
							builder.setText(comRef.getText());
						
						pageBuilder.setComments(commIndex, builder.build());
					} else {
						LOG.error("offline update page comment with non-exiting clientUuid=" + comClientUuid);
					}
					
				}
				//copy the new page bean to board
				boardBuilder.setPages(pageIndex, pageBuilder.build());
			} else {
				LOG.error("offline update page comment with non-exiting clientUuid=" + pageClientUuid);
			}
		}		
	}


	private static void applyPageCommentCreateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Appends new page comments, matched by client uuid, to a copy of each cached page. Unlike
		// board comments, no feed is created. Pages that are not cached are logged and skipped.
		for (Page pageRef : boardRef.getPagesList()) {
			String pageClientUuid = pageRef.getClientUuid();
			Page cachedPage = findByClientUuid(boardBuilder.getPagesList(), pageClientUuid);
			int pageIndex = boardBuilder.getPagesList().indexOf(cachedPage);
			
			if ((cachedPage != null) && (pageIndex >= 0)) {
				Page.PageBuilder pageBuilder = Page.newBuilder();
				pageBuilder.mergeFrom(cachedPage);
				
				for (Comment comRef: pageRef.getCommentsList()) {
					String comClientUuid = comRef.getClientUuid();

					Comment cachedCom = findByClientUuid(pageBuilder.getCommentsList(), comClientUuid);
					if (cachedCom == null) {
						pageBuilder.addComments(comRef);
					} else {
						if (!cachedCom.hasSequence())
							LOG.error("offline create page comment with exiting clientUuid=" + comClientUuid);
					}
					
				}
				//copy the new page bean to board
				boardBuilder.setPages(pageIndex, pageBuilder.build());				
			} else {
				LOG.error("offline create page comment with non-exiting clientUuid=" + pageClientUuid);
			}
		}
	}

	private static void applyPageCommentUploadOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		applyPageCommentCreateOffline(boardRef, boardBuilder);
	}

	private static void applyPageCommentDeleteOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Flags page comments matched by client uuid as deleted on a page copy, which is then
		// written back at the page's index.
		for (Page pageRef : boardRef.getPagesList()) {
			String pageClientUuid = pageRef.getClientUuid();
			Page cachedPage = findByClientUuid(boardBuilder.getPagesList(), pageClientUuid);
			int pageIndex = boardBuilder.getPagesList().indexOf(cachedPage);
						
			if ((cachedPage != null) && (pageIndex >= 0)) {
				Page.PageBuilder pageBuilder = Page.newBuilder();
				pageBuilder.mergeFrom(cachedPage);
				
				for (Comment comRef: pageRef.getCommentsList()) {
					String comClientUuid = comRef.getClientUuid();
					Comment cachedCom = findByClientUuid(pageBuilder.getCommentsList(), comClientUuid);
					int commIndex = pageBuilder.getCommentsList().indexOf(cachedCom);
					if (cachedCom != null && commIndex >= 0) {
						Comment.CommentBuilder builder = Comment.newBuilder().mergeFrom(cachedCom);
						builder.setIsDeleted(true);
						pageBuilder.setComments(commIndex, builder.build());
					} else {
						LOG.error("offline delete page comment with non-exiting clientUuid=" + comClientUuid);
					}
				}
				//copy the new page bean to board
				boardBuilder.setPages(pageIndex, pageBuilder.build());
			} else {
				LOG.error("offline delete page comment with non-exiting clientUuid=" + pageClientUuid);
			}
		}
	}
	
	private static void applyPageElementCreateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Adds new elements and resources to an existing page, both matched by client uuid.
		// Resources without a client uuid are skipped. No feed is created for page elements.
		for (Page pageRef : boardRef.getPagesList()) {
			String pageClientUuid = pageRef.getClientUuid();
			Page cachedPage = findByClientUuid(boardBuilder.getPagesList(), pageClientUuid);
			int pageIndex = boardBuilder.getPagesList().indexOf(cachedPage);
						
			if (cachedPage != null && (pageIndex >= 0)) {
				Page.PageBuilder pageBuilder = Page.newBuilder();
				pageBuilder.mergeFrom(cachedPage);
				for (PageElement peRef : pageRef.getElementsList()) {
					String peClientUuid = peRef.getClientUuid();
					PageElement cachedPe = findByClientUuid(pageBuilder.getElementsList(), peClientUuid);
					if (cachedPe == null) {
						pageBuilder.addElements(peRef);
					} else {
						if (!cachedPe.hasSequence())
							LOG.error("offline create page element with exiting clientUuid=" + peClientUuid);
					}
				}
				
				for (BoardResource resRef : pageRef.getResourcesList()) {
					if (!resRef.hasClientUuid())
						continue;
					
					String resourceClientUuid = resRef.getClientUuid();
					BoardResource cachedResource = findByClientUuid(pageBuilder.getResourcesList(), resourceClientUuid);
					if (cachedResource == null) {
						//set the new page resource to cached board
						pageBuilder.addResources(resRef);
					} else {
						if (!resRef.hasSequence())
							LOG.error("offline create page resource with exiting clientUuid=" + resourceClientUuid);
					}
				}
				//set the new page bean to cached board
				boardBuilder.setPages(pageIndex, cachedPage.newBuilderForType().mergeFrom(pageBuilder.build()).build());
			} else {
				LOG.error("offline create page element with non-exiting clientUuid=" + pageClientUuid);
			}
		}
	}

	private static void applyPageElementUploadOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		// Upload of a page element is handled exactly like create.
		applyPageElementCreateOffline(boardRef, boardBuilder);
	}

	private static void applyPageElementUpdateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {

		// Only the content of existing elements is updated, and only when the request sets it.
		// Other element fields keep their cached values.
		for (Page pageRef : boardRef.getPagesList()) {
			String pageClientUuid = pageRef.getClientUuid();
			Page cachedPage = findByClientUuid(boardBuilder.getPagesList(), pageClientUuid);
			int pageIndex = boardBuilder.getPagesList().indexOf(cachedPage);
						
			if (cachedPage != null && (pageIndex >= 0)) {
				Page.PageBuilder pageBuilder = Page.newBuilder();
				pageBuilder.mergeFrom(cachedPage);
				for (PageElement peRef : pageRef.getElementsList()) {
					String peClientUuid = peRef.getClientUuid();
					
					PageElement cachedPe = findByClientUuid(pageBuilder.getElementsList(), peClientUuid);
					int peIndex = pageBuilder.getElementsList().indexOf(cachedPe);
					
					if (cachedPe != null && peIndex >= 0) {
						PageElement.PageElementBuilder peBuilder = cachedPe.toBuilder();
						if (peRef.hasContent())
							peBuilder.setContent(peRef.getContent());
						
						PageElement.PageElementBuilder res = cachedPe.newBuilderForType().mergeFrom(peBuilder.build());
						pageBuilder.setElements(peIndex, res.build());
					} else {
						LOG.error("offline update page element with non-exiting clientUuid=" + peClientUuid);
					}
				}
							
				//set the new page bean to cached board
				boardBuilder.setPages(pageIndex, cachedPage.newBuilderForType().mergeFrom(pageBuilder.build()).build());
			} else {
				LOG.error("offline update page element with non-exiting clientUuid=" + pageClientUuid);
			}
		}
	}
	
	private static void applyPageElementDeleteOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Flags matched page elements as deleted on a page copy, which is then written back at the
		// page's index.
		for (Page pageRef : boardRef.getPagesList()) {
			String pageClientUuid = pageRef.getClientUuid();
			Page cachedPage = findByClientUuid(boardBuilder.getPagesList(), pageClientUuid);
			int pageIndex = boardBuilder.getPagesList().indexOf(cachedPage);
						
			if (cachedPage != null && (pageIndex >= 0)) {
				Page.PageBuilder pageBuilder = Page.newBuilder();
				pageBuilder.mergeFrom(cachedPage);
				for (PageElement peRef : pageRef.getElementsList()) {
					String peClientUuid = peRef.getClientUuid();
					
					PageElement cachedPe = findByClientUuid(pageBuilder.getElementsList(), peClientUuid);
					int peIndex = pageBuilder.getElementsList().indexOf(cachedPe);
					
					if (cachedPe != null && peIndex >= 0) {
						PageElement.PageElementBuilder peBuilder = cachedPe.toBuilder();
						peBuilder.setIsDeleted(true);
						pageBuilder.setElements(peIndex, peBuilder.build());
					} else {
						LOG.error("offline delete page element with non-exiting clientUuid=" + peClientUuid);
					}
				}
							
				//set the new page bean to cached board
				boardBuilder.setPages(pageIndex, cachedPage.newBuilderForType().mergeFrom(pageBuilder.build()).build());
			} else {
				LOG.error("offline delete page element with non-exiting clientUuid=" + pageClientUuid);
			}
		}
	}	

	private static void applyPageUpdateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Copies name, url, display order and file name from the request when set; every other
		// cached page field is kept.
		for (Page pageRef : boardRef.getPagesList()) {
			String pageClientUuid = pageRef.getClientUuid();
			Page cachedPage = findByClientUuid(boardBuilder.getPagesList(), pageClientUuid);
			int pageIndex = boardBuilder.getPagesList().indexOf(cachedPage);
			if (cachedPage != null && (pageIndex >= 0)) {
				Page.PageBuilder pageBuilder = Page.newBuilder();
				pageBuilder.mergeFrom(cachedPage);
				if (pageRef.hasName())
					pageBuilder.setName(pageRef.getName());
				if (pageRef.hasUrl())
					pageBuilder.setUrl(pageRef.getUrl());	
				if ( pageRef.hasDisplayOrder())
					pageBuilder.setDisplayOrder(pageRef.getDisplayOrder());
				if ( pageRef.hasFileName())
					pageBuilder.setFileName(pageRef.getFileName());								
				
				//set the new page bean to cached board
				Page.PageBuilder res = cachedPage.toBuilder().clear();
				res.mergeFrom(pageBuilder.build());
				boardBuilder.setPages(pageIndex, res);
			} else {
				LOG.error("offline update page with non-exiting clientUuid=" + pageClientUuid);
			}
		}			
		
	}

	private static void applyPageDeleteOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		
		// Flags each matched page as deleted in place; the request page's other fields are not
		// read.
		for (Page pageRef : boardRef.getPagesList()) {
			String pageClientUuid = pageRef.getClientUuid();
			Page cachedPage = findByClientUuid(boardBuilder.getPagesList(), pageClientUuid);
			int pageIndex = boardBuilder.getPagesList().indexOf(cachedPage);
			if (cachedPage != null && (pageIndex >= 0)) {
				Page.PageBuilder pageBuilder = cachedPage.toBuilder(); 
				pageBuilder.setIsDeleted(true);
				//set the new page bean to cached board
				boardBuilder.setPages(pageIndex, pageBuilder.build());
			} else {
				LOG.error("offline delete page with non-exiting clientUuid=" + pageClientUuid);
			}
		}		
	}

	private static void applyPageUploadOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {
		// Upload of a page is handled exactly like create, including the pages create feed.
		applyPageCreateOffline(boardRef, boardBuilder);
	}

	private static void applyPageCreateOffline(Board boardRef,
			Board.BoardBuilder boardBuilder) {

		// Appends pages whose client uuid is not cached yet and announces each with a pages create
		// feed. A page already present is logged only when the cached copy has no sequence.
		for (Page pageRef : boardRef.getPagesList()) {
			String pageClientUuid = pageRef.getClientUuid();
			Page cachedPage = findByClientUuid(boardBuilder.getPagesList(), pageClientUuid);
			if (cachedPage == null) {
				//set the new page to cached board
				boardBuilder.addPages(pageRef);
				//a board holding only the new page, used for the FEED_PAGES_CREATE feed
				Board.BoardBuilder feedBoardBuilder = Board.newBuilder();
				feedBoardBuilder.setId(boardBuilder.getId());
				feedBoardBuilder.addPages(pageRef);
				createOfflineFeed(FeedType.FEED_PAGES_CREATE, feedBoardBuilder, boardBuilder);
			} else {
				if (!cachedPage.hasSequence())
					LOG.error("offline create page with existing client_uuid=" + pageClientUuid);
			}
		}		
	}

	// compare user records
	public static boolean diffUser(UserInfo2 delta, UserInfo2.UserInfoBuilder cached) {
		// Compares a delta user with a cached builder by pruning: list items the delta already
		// covers are removed from cached, which ends up holding only what differs. Callers that
		// still need the cached user must therefore pass a copy. The result starts true. A deleted
		// cached user returns true unless the delta is deleted too. Otherwise the result is true
		// if categories remain, and else equals whether any field differs or any other list kept
		// items.
		boolean full = true;
		StringBuffer buffer = new StringBuffer();
		if (cached.getIsDeleted()) {
			full = delta.getIsDeleted() ? false : true;
		} else {
			boolean modified = false;
			modified |= diffUserFields(delta, cached);

			// A cached board item is kept, and logged, when it is newer than the delta item and,
			// if the delta item has a board, its board is newer too. Otherwise it is kept only
			// when favorite or category differ, and removed when both match. Delta items missing
			// from the cache are logged and skipped.
			for (UserBoardItem item : delta.getBoardsList()) {
				long sequence = item.getSequence();
				UserBoardItem localItem = findByLongKey(cached.getBoardsList(),
						sequence);
				if (localItem == null) {
					LOG.error("UserBoard not found, sequence=" + sequence);
					continue;
				} else if ((localItem.getRevision() > item.getRevision()) &&
						 (!item.hasBoard() || (localItem.getBoard().getRevision() > item.getBoard().getRevision()))) {

					buffer.append("UserBoard=");
					buffer.append(sequence);
					buffer.append("(");
					buffer.append(localItem.getRevision());
					buffer.append(":");
					buffer.append(item.getRevision());
					buffer.append(")");
					buffer.append(", board=(");
					buffer.append(localItem.getBoard().getRevision());
					buffer.append(":");
					buffer.append(item.hasBoard() ? (Object) Long.valueOf(item.getBoard().getRevision()) : "null");
					buffer.append("), ");
				} else {
					boolean changed = false;
					if (localItem.getFavorite() != item.getFavorite()) {
						changed = true;
					}
					if (localItem.getCategory() != item.getCategory()) {
						changed = true;
					}
					if (!changed) {
						// Each iteration searches the current list again, so removing an item here
						// leaves no stored index stale.
						cached.removeBoards(cached.getBoardsList().indexOf(localItem));
					}
				}
			}
			// Any board item still in cached counts as a change. Example: delta and cache both
			// hold item 7 at revision 2 with the same favorite and category; item 7 is removed
			// and, with no other items, boards add nothing.
			if (cached.getBoardsList().size() > 0) {
				buffer.append("size=" + cached.getBoardsList().size() + ", ");
				modified = true;
			}

			// Resources, tags, groups and categories use a plain revision test. A cached item
			// strictly newer than the delta's is kept and logged; anything else is removed.
			for (MediaStream stream : delta.getResourcesList()) {
				long sequence = stream.getSequence();
				MediaStream localStream = findByLongKey(
						cached.getResourcesList(), sequence);
				if (localStream == null) {
					LOG.error("UserResource not found, sequence="
							+ sequence);
					continue;
				} else if (localStream.getRevision() > stream
						.getRevision()) {
					buffer.append("UserResource=");
					buffer.append(sequence);
					buffer.append("(");
					buffer.append(localStream.getRevision());
					buffer.append(":");
					buffer.append(stream.getRevision());
					buffer.append(")");
					buffer.append(", ");
				} else {
					cached.removeResources(cached.getResourcesList().indexOf(
							localStream));
				}
			}
			if (cached.getResourcesList().size() > 0) {
				buffer.append(", size=" + cached.getResourcesList().size() + ", ");
				modified = true;
			}

			for (UserTag tag : delta.getTagsList()) {
				long sequence = tag.getSequence();
				UserTag localTag = findByLongKey(cached.getTagsList(),
						sequence);
				if (localTag == null) {
					LOG.error("UserTag not found, sequence=" + sequence);
					continue;
				} else if (localTag.getRevision() > tag.getRevision()) {
					buffer.append("UserTag=");
					buffer.append(sequence);
					buffer.append("(");
					buffer.append(localTag.getRevision());
					buffer.append(":");
					buffer.append(tag.getRevision());
					buffer.append(")");
					buffer.append(", ");
				} else {
					cached.removeTags(cached.getTagsList().indexOf(localTag));
				}
			}
			if (cached.getTagsList().size() > 0) {
				buffer.append(", size=" + cached.getTagsList().size() + ", ");
				modified = true;
			}

			// Agents follow the board item rule, with the nested user revision in place of the
			// board revision. There is no favorite or category fallback, so an agent that is not
			// newer is always removed.
			for (MemberRecord agent : delta.getAgentsList()) {
				long sequence = agent.getSequence();
				MemberRecord localAgent = findByLongKey(
						cached.getAgentsList(), sequence);
				if (localAgent == null) {
					LOG.error("UserAgent not found, sequence=" + sequence);
					continue;
				} else if ((localAgent.getRevision() > agent.getRevision()) &&
						  (!agent.hasUser() || (localAgent.getUser().getRevision() > agent.getUser().getRevision()))) {

					buffer.append("UserAgent=");
					buffer.append(sequence);
					buffer.append("(");
					buffer.append(localAgent.getRevision());
					buffer.append(":");
					buffer.append(agent.getRevision());
					buffer.append(")");
					buffer.append(", board=(");
					buffer.append(localAgent.getUser().getRevision());
					buffer.append(":");
					buffer.append(agent.hasUser() ? (Object) Long.valueOf(agent.getUser().getRevision()) : "null");
					buffer.append("), ");

				} else {
					cached.removeAgents(cached.getAgentsList().indexOf(localAgent));
				}
			}
			if (cached.getAgentsList().size() > 0) {
				buffer.append(", size=" + cached.getAgentsList().size() + ", ");
				modified = true;
			}

			for (UserGroup group : delta.getGroupsList()) {
				long sequence = group.getSequence();
				UserGroup localGroup = findByLongKey(cached.getGroupsList(),
						sequence);
				if (localGroup == null) {
					LOG.error("UserGroup not found, sequence=" + sequence);
					continue;
				} else if (localGroup.getRevision() > group.getRevision()) {
					buffer.append("UserGroup=");
					buffer.append(sequence);
					buffer.append("(");
					buffer.append(localGroup.getRevision());
					buffer.append(":");
					buffer.append(group.getRevision());
					buffer.append(")");
					buffer.append(", ");
				} else {
					cached.removeGroups(cached.getGroupsList().indexOf(localGroup));
				}
			}
			if (cached.getGroupsList().size() > 0) {
				buffer.append(", size=" + cached.getGroupsList().size() + ", ");
				modified = true;
			}

			for (UserBoardCategory category : delta.getCategoriesList()) {
				long sequence = category.getSequence();
				UserBoardCategory localCategory = findByLongKey(
						cached.getCategoriesList(), sequence);
				if (localCategory == null) {
					LOG.error("UserBoardCategory not found, sequence="
							+ sequence);
					continue;
				} else if (localCategory.getRevision() > category.getRevision()) {
					buffer.append("UserBoardCategory=");
					buffer.append(sequence);
					buffer.append("(");
					buffer.append(localCategory.getRevision());
					buffer.append(":");
					buffer.append(category.getRevision());
					buffer.append(")");
					buffer.append(", ");
				} else {
					cached.removeCategories(cached.getCategoriesList().indexOf(localCategory));
				}
			}
			// This is the only place the initial true can change. When no categories remain, the
			// result becomes modified; when categories remain it stays true. Example: no field
			// differs and every list empties, so the result is false.
			if (cached.getCategoriesList().size() > 0) {
				buffer.append(", size=" + cached.getCategoriesList().size() + ", ");
			} else {
				full = modified;
			}
			if (buffer.length() > 0) {
				LOG.debug("message: " + buffer.toString());
			}
		}
		return full;
	}	
	
	private static boolean diffUserFields(UserInfo2 delta, UserInfo2.UserInfoBuilder cached) {
		// Compares every profile field, including the three picture paths that copyUserFields
		// never copies, and returns true on any difference while logging old and new values. When
		// nothing differs it clears the cached fields revision, which is a side effect on the
		// builder passed in.
		final boolean FULL_UPDATE = true;
		boolean full = !FULL_UPDATE;
		StringBuffer buffer = new StringBuffer();
	
		if (!equalsNullSafe(delta.getName(), cached.getName())) {
			buffer.append("name=" + cached.getName() + "(" + delta.getName() + "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getFirstName(), cached.getFirstName())) {
			buffer.append("firstName=" + cached.getFirstName() + "(" + delta.getFirstName() + "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getLastName(), cached.getLastName())) {
			buffer.append("lastName=" + cached.getLastName() + "(" + delta.getLastName() + "), ");
			full = FULL_UPDATE;
		}
		if (delta.getType() != cached.getType()) {
			buffer.append("type=" + cached.getType() + "(" + delta.getType() + "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getPhoneNumber(), cached.getPhoneNumber())) {
			buffer.append("phoneNumber=" + cached.getPhoneNumber() + "(" + delta.getPhoneNumber() + "), ");
			full = FULL_UPDATE;
		}
		if (delta.getOnline() != cached.getOnline()) {
			buffer.append("online=" + cached.getOnline() + "(" + delta.getOnline() + "), ");
			full = FULL_UPDATE;
		}
		if (delta.getOsType() != cached.getOsType()) {
			buffer.append("osType=" + cached.getOsType() + "(" + delta.getOsType() + "), ");
			full = FULL_UPDATE;
		}
		if (delta.getDisabled() != cached.getDisabled()) {
			buffer.append("disabled=" + cached.getDisabled() + "(" + delta.getDisabled() + "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getEmail(), cached.getEmail())) {
			buffer.append("email=" + cached.getEmail() + "(" + delta.getEmail() + "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getFacebookId(), cached.getFacebookId())) {
			buffer.append("facebookId=" + cached.getFacebookId() + "(" + delta.getFacebookId() + "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getUniqueId(), cached.getUniqueId())) {
			buffer.append("uniqueId=" + cached.getUniqueId() + "(" + delta.getUniqueId() + "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getAppleDeviceToken(), cached.getAppleDeviceToken())) {
			buffer.append("appleDeviceToken=" + cached.getAppleDeviceToken() + "(" + delta.getAppleDeviceToken()
					+ "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getAgentUserId(), cached.getAgentUserId())) {
			buffer.append("agentUserId=" + cached.getAgentUserId() + "(" + delta.getAgentUserId()
					+ "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getForceId(), cached.getForceId())) {
			buffer.append("forceId=" + cached.getForceId() + "(" + delta.getForceId()
					+ "), ");
			full = FULL_UPDATE;
		}
		if (delta.getEmailVerified() != cached.getEmailVerified()) {
			buffer.append("emailVerified=" + cached.getEmailVerified() + "("
					+ delta.getEmailVerified() + "), ");
			full = FULL_UPDATE;
		}
		if (delta.getEnableDigestEmails() != cached.getEnableDigestEmails()) {
			buffer.append("enableDigestEmails=" + cached.getEnableDigestEmails() + "("
					+ delta.getEnableDigestEmails() + "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getTimezone(), cached.getTimezone())) {
			buffer.append("timezone=" + cached.getTimezone() + "("
					+ delta.getTimezone() + "), ");
			full = FULL_UPDATE;
		}
		if (delta.getPicture() != cached.getPicture()) {
			buffer.append("picture=" + cached.getPicture() + "("
					+ delta.getPicture() + "), ");
			full = FULL_UPDATE;
		}
		if (delta.getPicture2x() != cached.getPicture2x()) {
			buffer.append("picture2X=" + cached.getPicture2x() + "("
					+ delta.getPicture2x() + "), ");
			full = FULL_UPDATE;
		}
		if (delta.getPicture4x() != cached.getPicture4x()) {
			buffer.append("picture4X=" + cached.getPicture4x() + "("
					+ delta.getPicture4x() + "), ");
			full = FULL_UPDATE;
		}
		if (delta.getLevel() != cached.getLevel()) {
			buffer.append("level=" + cached.getLevel() + "(" + delta.getLevel()
					+ "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getPicturePath(), cached.getPicturePath())) {
			buffer.append("picturePath=" + cached.getPicturePath() + "("
					+ delta.getPicturePath() + "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getPicture2xPath(), cached.getPicture2xPath())) {
			buffer.append("picture2XPath=" + cached.getPicture2xPath() + "("
					+ delta.getPicture2xPath() + "), ");
			full = FULL_UPDATE;
		}
		if (!equalsNullSafe(delta.getPicture4xPath(), cached.getPicture4xPath())) {
			buffer.append("picture4XPath=" + cached.getPicture4xPath() + "("
					+ delta.getPicture4xPath() + "), ");
			full = FULL_UPDATE;
		}
	
		if (!full) {
			// clear the fields revision when nothing changed
			cached.clearFieldsRevision();
		} else {
			LOG.debug("message: " + buffer);
		}
		return full;
	}
	
	public static boolean diffBoard(Board delta,
			Board.BoardBuilder cached) {

		boolean full = false;
		boolean suffice = true;
		if (cached.getIsDeleted()) {
			full = !delta.getIsDeleted();
		} else {
			full |= diffBoardFields(delta, cached);
			{
				//page
				HashMap<String, Page> idx = indexByClientUuid(delta.getPagesList());
				// Cached pages are walked from the end, so removePages(i) only shifts items
				// already visited. Cached pages without a client uuid are skipped and stay in the
				// list, and as a result they count as a change at the end.
				for (int i = cached.getPagesCount() - 1; i >= 0; i--) {
					Page member = cached.getPages(i);
					String key = member.getClientUuid();
					if ((key == null) || (key.length() == 0))
						continue;

					Page p = idx.get(key);
					if (p != null) {
						//exists, check if fields are equivalent
						Page.PageBuilder pb = Page.newBuilder().mergeFrom(member);
						// diffPage prunes the copy it is given. A page that still differs is
						// stored in that pruned form, and a page that matches is removed.
						if (diffPage(p, pb))
							cached.setPages(i, pb.build());
						else
							cached.removePages(i);
						// Removing the key leaves in idx only delta pages that have no cached
						// counterpart.
						idx.remove(key);
					}
				}

				//add the remaining delta items as deleted
				for (String key : idx.keySet()) {
					// Example: cached pages a, b and c against delta pages a, c and d, where c
					// matches, a differs and d is not deleted. c is removed, a is replaced by its
					// pruned copy, b stays, and d is added flagged deleted, so the result becomes
					// true.
					Page p = idx.get(key);
					if (!p.getIsDeleted()) {
						Page.PageBuilder pb = Page.newBuilder();
						pb.mergeFrom(p);
						pb.setIsDeleted(true);
						cached.addPages(pb.build());
					}
				}
				if (cached.getPagesList().size() > 0)
					full = true;
			}
			
			{//resources
				// A cached resource is removed when its revision is not newer than the delta's.
				// Anything left, including resources the delta does not list, makes the result
				// true.
				for (BoardResource res : delta.getResourcesList()) {
					long sequence = res.getSequence();
					BoardResource resOfflline = findByLongKey(
							cached.getResourcesList(), sequence);
					if (resOfflline == null) {
						LOG.error("BoardResource not found, sequence=" + sequence);
						continue;
					} else if (resOfflline.getRevision() <= res.getRevision()) {
						cached.removeResources(cached.getResourcesList().indexOf(resOfflline));
					}
				}
				if (cached.getResourcesList().size() > 0) {
					full = true;
				}
			}
			
			{//board tags, check offline delta only
				// Tags, participants, sessions and view tokens follow the same sequence lookup and
				// revision test as resources.
				for (BoardTag tag : delta.getTagsList()) {
					long sequence = tag.getSequence();
					BoardTag localTag = findByLongKey(
							cached.getTagsList(), sequence);
					if (localTag == null) {
						LOG.error("BoardTag not found, sequence=" + sequence);
						continue;
					}
					else if (localTag.getRevision() <= tag.getRevision()) {
						cached.removeTags(cached.getTagsList().indexOf(localTag));
					}
				}
				if (cached.getTagsList().size() > 0) {
					full = true;
				}
			}
			
			{//board participants, check offline delta only
				for (BoardUser user : delta.getUsersList()) {
					long sequence = user.getSequence();
					BoardUser localUser = findByLongKey(
							cached.getUsersList(), sequence);
					if (localUser == null) {
						LOG.error("BoardUser not found, sequence=" + sequence);
						continue;
					}
					else if (localUser.getRevision() <= user.getRevision()) {
						cached.removeUsers(cached.getUsersList().indexOf(localUser));
					}
				}
				if (cached.getUsersList().size() > 0) {
					full = true;
				}
			}
			
			{
				//board session, check offline delta only
				for (BoardSession session : delta.getSessionsList()) {
					long sequence = session.getSequence();
					BoardSession localSession = findByLongKey(
							cached.getSessionsList(), sequence);
					if (localSession == null) {
						LOG.error("BoardSession not found, sequence=" + sequence);
						continue;
					}
					else if (localSession.getRevision() <= session.getRevision()) {
						cached.removeSessions(cached.getSessionsList().indexOf(localSession));
					}
				}
				if (cached.getSessionsList().size() > 0) {
					full = true;
				}
			}
			
			{
				//object feeds, check offline delta only
				for (ObjectFeed f : delta.getFeedsList()) {
					long sequence = f.getSequence();
					// Feeds are found by binary search on sequence, so cached feeds must be sorted
					// ascending. A miss here is only a debug log, unlike the error logged for the
					// other lists.
					int index = findFeedIndex(cached.getFeedsList(), sequence);
					if (index == -1) {
						LOG.debug("ObjectFeed not found, sequence=" + sequence);
						continue;
					} else {
						ObjectFeed offlineFeed = cached.getFeeds(index);
						if (offlineFeed.getRevision() <= f.getRevision()) {
							cached.removeFeeds(index);
						}
					}
				}
				if (cached.getFeedsList().size() > 0) {
						full = true;
				}
			}
			
			{
				//page groups, compare only client_uuid
				for (PageGroup pageGroup : delta.getPageGroupsList()) {
					// Page groups are matched by client uuid. A delta group with no cached
					// counterpart that is not deleted is added to cached flagged deleted. A
					// matched group is removed only when it is not newer and its name is
					// unchanged.
					String clientUuid = pageGroup.getClientUuid();
					PageGroup matched = findByClientUuid(cached.getPageGroupsList(), clientUuid);
					if (matched == null) {
						if (!pageGroup.getIsDeleted()) {
						
							PageGroup.PageGroupBuilder newGrpBuilder = PageGroup.newBuilder().mergeFrom(pageGroup);
							newGrpBuilder.setIsDeleted(true);
							pageGroup = newGrpBuilder.build();
							cached.addPageGroups(pageGroup);
						}
					} else if ((matched.getRevision() <= pageGroup.getRevision()) &&
							equalsNullSafe(matched.getName(), pageGroup.getName())) {
						int index = cached.getPageGroupsList().indexOf(matched);
						cached.removePageGroups(index);
					}
				}
				if (cached.getPageGroupsList().size() > 0) {
					full = true;
				}
			}		
			
			{
				//view tokens, check offline delta only
				for (BoardViewToken view : delta.getViewTokensList()) {
					long sequence = view.getSequence();
					BoardViewToken localView = findByLongKey(cached.getViewTokensList(), sequence);
					if (localView == null) {
						LOG.error("BoardViewToken not found, sequence=" + sequence);
						continue;
					} else if (localView.getRevision() <= view.getRevision()) {
						cached.removeViewTokens(cached.getViewTokensList().indexOf(localView));
					}
				}
				if (cached.getViewTokensList().size() > 0) {
						full = true;
				}
			}		
			
			{	
				//comment compare only client_uuid
				for (Comment comment : delta.getCommentsList()) {
					comment.getSequence();
					// Comments are matched by client uuid. A matched comment is removed only when
					// it is not newer and both its text and deleted flag equal the delta's. An
					// unmatched, non-deleted delta comment is added flagged deleted.
					String clientUuid = comment.getClientUuid();
					Comment matched = findByClientUuid(cached.getCommentsList(), clientUuid);
					if (matched == null) {
						if (!comment.getIsDeleted()) {
							
							Comment.CommentBuilder comBuilder = Comment.newBuilder();
							comBuilder.mergeFrom(comment);
							comBuilder.setIsDeleted(true);
							cached.addComments(comBuilder.build());
						}
					} else if ((matched.getRevision() <= comment.getRevision()) &&
							matched.getText().equals(comment.getText()) &&
							(matched.getIsDeleted() == comment.getIsDeleted())) {
						int index = cached.getCommentsList().indexOf(matched);
						cached.removeComments(index);
					}
				}
				if (cached.getCommentsList().size() > 0) {
					full = true;
				}
			}
			
			{
				// compare todos with client UUID
				HashMap<String, Todo> offlineMap = indexByClientUuid(delta.getTodosList());
				for (int i = cached.getTodosCount() - 1; i >= 0; i--) {				
					Todo member = cached.getTodos(i);
					String key = member.getClientUuid();
					if ((key == null) || (key.length() == 0))
						continue;

					Todo p = offlineMap.get(key);
					if (p != null) {
						//exists, check if fields are equivalent
						Todo.TodoBuilder pb = Todo.newBuilder().mergeFrom(member);
						if (diffTodo(p, pb)) {
							cached.setTodos(i, pb.build());
						} else {
							cached.removeTodos(i);//no difference
						}
						offlineMap.remove(key);
					}
				}

				//add the remaining delta items as deleted
				for (String clientUuid : offlineMap.keySet()) {
					Todo p = offlineMap.get(clientUuid);
					if (!p.getIsDeleted()) {
						Todo.TodoBuilder pb = Todo.newBuilder();
						pb.mergeFrom(p);
						pb.setIsDeleted(true);
						cached.addTodos(pb.build());
					}
				}
				if (cached.getTodosList().size() > 0)
					full = true;
			}			
		}

		return full || !suffice;
	}
	
	private static boolean diffTodo(Todo delta, Todo.TodoBuilder cached) {
		boolean full = false;
		boolean suffice = true;
		if (cached.getIsDeleted()) {
			full = !delta.getIsDeleted();
		} else {
			full |= diffTodoFields(delta, cached);
			{//resources
				for (BoardResource res : delta.getResourcesList()) {
					long sequence = res.getSequence();
					int offlineIndex = findResourceIndex(cached.getResourcesList(), sequence);
					if (offlineIndex == -1) {
						LOG.error("BoardResource not found, sequence=" + sequence);
						continue;
					} else if (cached.getResources(offlineIndex).getRevision() <= res.getRevision()) {
						cached.removeResources(offlineIndex);
					}
				}
				if (cached.getResourcesList().size() > 0) {
					full = true;
				}
			}			
			{//reminders, by sequence when both sides have one, otherwise by client_uuid
				for (TodoReminder reminder : delta.getRemindersList()) {
					TodoReminder offlineReminder = null;
					// The lookup mode depends only on the last cached reminder. When both the
					// delta reminder and that last reminder have a sequence above 0, reminders are
					// searched by sequence; otherwise they are searched by client uuid. Example:
					// if the last cached reminder was created with sequence 0, every lookup goes
					// by client uuid.
					if (cached.getRemindersCount() > 0) {
						offlineReminder = cached.getReminders(cached.getRemindersCount() - 1);
					}
					TodoReminder localReminder = null;
					if ((reminder.getSequence() > 0) && (offlineReminder != null) && (offlineReminder.getSequence() > 0)) {
						localReminder = findByLongKey(cached.getRemindersList(), reminder.getSequence());
					} else {
						localReminder = findByClientUuid(cached.getRemindersList(), reminder.getClientUuid());
					}
					//continue next 
					if (localReminder == null)
						continue;
					
					// A reminder is removed only when it is not newer and both its deleted flag
					// and reminder time match the delta's; delta reminders with no match are
					// simply skipped.
					if ((localReminder.getRevision() <= reminder.getRevision())
							&& (localReminder.getIsDeleted() == reminder.getIsDeleted())
							&& (localReminder.getReminderTime() == reminder.getReminderTime())) {
						cached.removeReminders(cached.getRemindersList().indexOf(localReminder));
					}
				}
				if (cached.getRemindersList().size() > 0) {
					full = true;
				}
			}
			
			{//comments, by sequence, or by client_uuid when there is none
				for (Comment comment : delta.getCommentsList()) {
					Comment offlineComment = null;
					// A positive sequence means a binary search by sequence; sequence 0 falls back
					// to client uuid. Unmatched, non-deleted delta comments are added flagged
					// deleted.
					if (comment.getSequence() > 0) {
						offlineComment = findByLongKey(cached.getCommentsList(), comment.getSequence());
					} else {
						offlineComment = findByClientUuid(cached.getCommentsList(), comment.getClientUuid());
					}
					if (offlineComment == null) {
						if (!comment.getIsDeleted()) {
							//create new comment copy
							Comment.CommentBuilder b2 = Comment.newBuilder().mergeFrom(comment);
							b2.setIsDeleted(true);
							cached.addComments(b2.build());
						}
					} else if (offlineComment.getRevision() <= comment.getRevision() &&
							equalsNullSafe(offlineComment.getText(), comment.getText()) &&
							offlineComment.getIsDeleted() == comment.getIsDeleted()) {
						int index = cached.getCommentsList().indexOf(offlineComment);
						cached.removeComments(index);
					}
				}
				if (cached.getCommentsList().size() > 0) {
					full = true;
				}
			}
			
			{//attachments, by sequence when both sides have one, otherwise by client_uuid
				for (TodoAttachment attachment : delta.getAttachmentsList()) {
					TodoAttachment offlineAttachment = null;
					
					// Attachments pick their lookup mode from the last cached attachment, as
					// reminders do. A matched attachment is removed when it is not newer and its
					// deleted flag matches, without any further field check.
					if (cached.getAttachmentsCount() > 0) {
						offlineAttachment = cached.getAttachments(cached.getAttachmentsCount() - 1);
					}
					
					if ((attachment.getSequence() > 0) && (offlineAttachment != null) && (offlineAttachment.getSequence() > 0)) {
						offlineAttachment = findByLongKey(cached.getAttachmentsList(), attachment.getSequence());
					} else {
						offlineAttachment = findByClientUuid(cached.getAttachmentsList(), attachment.getClientUuid());
					}
					//continue next
					if (offlineAttachment == null)
						continue;
					
					if ((offlineAttachment.getRevision() <= attachment.getRevision())
							&& (offlineAttachment.getIsDeleted() == attachment.getIsDeleted())) {
						int index = cached.getAttachmentsList().indexOf(offlineAttachment);
						cached.removeAttachments(index);
					}
				}
				if (cached.getAttachmentsList().size() > 0) {
					full = true;
				}
			}		
		}
		
		return full || !suffice;
	}

	private static boolean diffTodoFields(Todo delta, Todo.TodoBuilder cached) {
		boolean full = false;
		
		if ((cached.hasName() ^ delta.hasName()) ||
			(cached.hasName() && !equalsNullSafe(cached.getName(), delta.getName()))) {
			full = true;
		} else if ((cached.hasNote() ^ delta.hasNote()) ||
				(cached.hasNote() && !equalsNullSafe(cached.getNote(), delta.getNote()))) {
				full = true;
		} else if ((cached.hasIsCompleted() ^ delta.hasIsCompleted()) ||
				(cached.hasIsCompleted() && (cached.getIsCompleted() != delta.getIsCompleted()))) {
				full = true;
		} else if ((cached.hasAssignee() ^ delta.hasAssignee()) ||
				(cached.hasAssignee() && cached.getAssignee() != delta.getAssignee())) {
				full = true;
		} else if ((cached.hasIsMarked() ^ delta.hasIsMarked()) ||
				 (cached.hasIsMarked() && (cached.getIsMarked() != delta.getIsMarked()))) {
				full = true;
		} else if ((cached.hasSequence() ^ delta.hasSequence()) ||
				(cached.hasSequence() && (cached.getSequence() != delta.getSequence()))) {
				full = true;
		} else if ((cached.hasUpdatedTime() ^ delta.hasUpdatedTime()) ||
				(cached.hasUpdatedTime() && (cached.getUpdatedTime() != delta.getUpdatedTime()))) {
				full = true;
		} else if ((cached.hasDueDate() ^ delta.hasDueDate()) ||
				(cached.hasDueDate() && (cached.getDueDate() != delta.getDueDate()))) {
				full = true;				
		} else if ((cached.hasOrder() ^ delta.hasOrder()) ||
				(cached.hasOrder() && (cached.getOrder() != delta.getOrder()))) {
				full = true;				
		}
		
		if (!full) {
			//clear the fields revision only when no field changed
			cached.clearFieldsRevision();
		}
		
		return full;
	}

	//compare board fields
	private static boolean diffBoardFields(Board delta,
			Board.BoardBuilder cached) {

		// Name and description are compared including presence; the remaining fields are compared
		// by value only, so an unset field equals one set to its default. The first difference
		// ends the chain, and when there is none the cached fields revision is cleared.
		boolean full = true;
		if ((cached.hasName() ^ delta.hasName()) ||
				(cached.hasName() && !equalsNullSafe(cached.getName(), delta.getName()))) {
			full = true;
		} else if ((cached.hasDescription() ^ delta.hasDescription()) ||
				(cached.hasDescription() && !equalsNullSafe(cached.getDescription(), delta.getDescription()))) {
				full = true;
		} else if (cached.getThumbnail() != delta.getThumbnail()) {
			full = true;
		} else if (cached.getType() != delta.getType()) {
			full = true;
		} else if (cached.getIsLive() != delta.getIsLive()) {
			full = true;
		} else if (cached.getIsDefault() != delta.getIsDefault()) {
			full = true;
		} else if (cached.getIsRestricted() != delta.getIsRestricted()) {
			full = true;
		}else {
			full = false;
		}
		
		if (!full) {
			//clear the fields revision if no field changed
			cached.clearFieldsRevision();
		}
		
		return full;
	}	
	
	// compare pages
	private static boolean diffPage(Page delta,
			Page.PageBuilder cached) {

		// Prunes a cached page copy against a delta page. Elements are matched by client uuid and
		// compared through diffPageElement, resources and tags by sequence and revision, and
		// comments by sequence or client uuid. Returns true when fields differ or anything is
		// left. A deleted cached page returns true unless the delta page is deleted too.
		boolean full = false;
		boolean suffice = true;
		if (cached.getIsDeleted()) {
			full = !delta.getIsDeleted();
		} else {
			full |= diffPageFields(delta, cached);
			{//page elements
				HashMap<String, PageElement> idx = indexPageElementsByClientUuid(delta.getElementsList());
				// Elements are walked from the end, so removeElements(i) only shifts entries
				// already visited. Elements without a client uuid stay in the list and make the
				// result true.
				for (int i = cached.getElementsCount() - 1; i >= 0; i--) {
					PageElement elem = cached.getElements(i);
					String key = elem.getClientUuid();
					if ((key == null) || (key.length() == 0))
						continue;

					PageElement p = idx.get(key);
					if (p != null) {
						//exists, check if fields are equivalent
						PageElement.PageElementBuilder pb = PageElement.newBuilder().mergeFrom(elem);
						if (diffPageElement(p, pb))
							cached.setElements(i, pb.build());
						else
							cached.removeElements(i);
						idx.remove(key);
					}
				}

				//add the remaining delta items as deleted
				for (String key : idx.keySet()) {
					PageElement p = idx.get(key);
					if (!p.getIsDeleted()) {
						PageElement.PageElementBuilder pb = PageElement.newBuilder();
						pb.mergeFrom(p);
						pb.setIsDeleted(true);
						cached.addElements(pb.build());
					}
				}
				if (cached.getElementsList().size() > 0)
					full = true;
			}
			
			{//resources
				// A resource is removed when its cached revision is not newer; resources are found
				// by binary search, so they must be sorted by sequence.
				for (BoardResource res : delta.getResourcesList()) {
					long sequence = res.getSequence();
					int offlineIndex = findResourceIndex(cached.getResourcesList(), sequence);
					if (offlineIndex == -1) {
						LOG.error("BoardResource not found, sequence=" + sequence);
						continue;
					} else if (cached.getResources(offlineIndex).getRevision() <= res.getRevision()) {
						cached.removeResources(offlineIndex);
					}
				}
				if (cached.getResourcesList().size() > 0) {
					full = true;
				}
			}
			
			{//board tags, check offline delta only
				for (BoardTag tag : delta.getTagsList()) {
					long sequence = tag.getSequence();
					BoardTag localTag = findByLongKey(
							cached.getTagsList(), sequence);
					if (localTag == null) {
						LOG.error("BoardTag not found, sequence=" + sequence);
						continue;
					}
					else if (localTag.getRevision() <= tag.getRevision()) {
						cached.removeTags(cached.getTagsList().indexOf(localTag));
					}
				}
				if (cached.getTagsList().size() > 0) {
					full = true;
				}
			}
		
			{//board comments
				// A positive sequence means a binary search by sequence; otherwise the comment is
				// found by client uuid. A matched comment is removed only when it is not newer and
				// has the same text and deleted flag.
				for (Comment comment : delta.getCommentsList()) {
					Comment offlineComment = null;
					if (comment.getSequence() > 0) {
						offlineComment = findByLongKey(cached.getCommentsList(), comment.getSequence());
					} else {
						offlineComment = findByClientUuid(cached.getCommentsList(), comment.getClientUuid());
					}
					if (offlineComment == null) {
						if (!comment.getIsDeleted()) {
							//create then delete in offline mode
							Comment.CommentBuilder b2 = Comment.newBuilder().mergeFrom(comment);
							b2.setIsDeleted(true);
							cached.addComments(b2.build());
						}
					} else if (offlineComment.getRevision() <= comment.getRevision() &&
							equalsNullSafe(offlineComment.getText(), comment.getText()) &&
							offlineComment.getIsDeleted() == comment.getIsDeleted()) {
						int index = cached.getCommentsList().indexOf(offlineComment);
						cached.removeComments(index);
					}
				}
				if (cached.getCommentsList().size() > 0) {
					full = true;
				}
			}
		}

		return full || !suffice;
	}

	private static boolean diffPageFields(Page delta, Page.PageBuilder cached) {
		// Background, thumbnail, text, vector, url, sequence, name and description are compared
		// including presence; the rest are compared by value only. The first difference ends the
		// chain, and when there is none the cached fields revision is cleared.
		boolean full = true;
		if ((cached.hasBackground() ^ delta.hasBackground()) ||
				(cached.hasBackground() && !equalsNullSafe(cached.getBackground(), delta.getBackground()))) {
			full = true;
		} else if ((cached.hasThumbnail() ^ delta.hasThumbnail()) ||
				(cached.hasThumbnail() && !equalsNullSafe(cached.getThumbnail(), delta.getThumbnail()))) {
				full = true;
		} else if ((cached.hasText() ^ delta.hasText()) ||
				(cached.hasText() && !equalsNullSafe(cached.getText(), delta.getText()))) {
			full = true;
		} else if (cached.getRotation() != delta.getRotation()) {
			full = true;
		} else if ((cached.hasVector() ^ delta.hasVector()) ||
				(cached.hasVector() && !equalsNullSafe(cached.getVector(), delta.getVector()))) {
			full = true;
		} else if ((cached.hasUrl() ^ delta.hasUrl()) ||
				(cached.hasUrl() && !equalsNullSafe(cached.getUrl(), delta.getUrl()))) {
			full = true;
		} else if ((cached.hasSequence() ^ delta.hasSequence()) ||
				(cached.hasSequence() && (cached.getSequence() != delta.getSequence()))) {
			full = true;
		} else if ((cached.hasName() ^ delta.hasName()) ||
				(cached.hasName() && !equalsNullSafe(cached.getName(), delta.getName()))) {
			full = true;
		} else if (!equalsNullSafe(cached.getFileName(), delta.getFileName())) {
			full = true;
		} else if (cached.getWidth() != delta.getWidth()) {
			full = true;
		} else if (cached.getHeight() != delta.getHeight()) {
			full = true;
		} else if (cached.getOriginalWidth() != delta.getOriginalWidth()) {
			full = true;
		} else if (cached.getOriginalHeight() != delta.getOriginalHeight()) {
			full = true;
		} else if (cached.getAngle() != delta.getAngle()) {
			full = true;
		} else if (cached.getScale() != delta.getScale()) {
			full = true;
		} else if ((cached.hasDescription() ^ delta.hasDescription()) ||
				(cached.hasDescription() && !equalsNullSafe(cached.getDescription(), delta.getDescription()))) {
			full = true;
		} else if (cached.getDisplayOrder() != delta.getDisplayOrder()) {
			full = true;
		} else {
			full = false;
		}
		
		//clear the fields revision if nothing changed
		if (!full) {
			cached.clearFieldsRevision();
		}
		
		return full;
	}

	//compare page elements
	private static boolean diffPageElement(PageElement delta,
			PageElement.PageElementBuilder cached) {

		// Prunes a cached element copy: fields through diffPageElementFields, then tags by
		// sequence and revision. Any tag left, or any field difference, returns true.
		boolean full = false;
		boolean suffice = true;
		if (cached.getIsDeleted()) {
			full = !delta.getIsDeleted();
		} else {
			full |= diffPageElementFields(delta, cached);
			{//tag
				for (BoardTag tag : delta.getTagsList()) {
					long sequence = tag.getSequence();
					BoardTag localTag = findByLongKey(
							cached.getTagsList(), sequence);
					if (localTag == null) {
						LOG.error("BoardTag not found, sequence=" + sequence);
						continue;
					}
					else if (localTag.getRevision() <= tag.getRevision()) {
						cached.removeTags(cached.getTagsList().indexOf(localTag));
					}
				}
				if (cached.getTagsList().size() > 0) {
					full = true;
				}
			}
		}

		return full || !suffice;
	}

	private static boolean diffPageElementFields(PageElement delta, PageElement.PageElementBuilder cached) {
		// Content is compared including presence, and layer by value. Other element fields, such
		// as element type, are not compared at all.
		boolean full = true;
		if ((cached.hasContent() ^ delta.hasContent()) ||
				(cached.hasContent() && !equalsNullSafe(cached.getContent(), delta.getContent()))) {
			full = true;
		} else if (cached.getLayer() != delta.getLayer()) {
			full = true;
		} else {
			full = false;
		}
		//clear the fields revision if nothing changed
		if (!full) {
			cached.clearFieldsRevision();
		}
		
		return full;
	}	


	/**
	 * A null left never equals a non-null right, and otherwise String.equals decides, which also
	 * returns false for a null right.
	 */
	public static boolean equalsNullSafe(String left,
			String right) {
		// if both are null
		if (left == null && right == null)
			return true;

		// if only the left one is null
		if (left == null)
			return false;

		return left.equals(right);
	}
	
	public static <T extends MessageLite> HashMap<String, T> indexByClientUuid(List<T> list) {
		// The initial capacity is the list size, or 1 for a null list. Members whose client uuid
		// getFieldValue cannot read, or whose client uuid is empty, are left out. When a client
		// uuid repeats, the later member wins.
		int size = list != null ? list.size() : 1;
		HashMap<String, T> idx = new HashMap<String, T>(size);
		
		if (list != null) {
			for (int index = 0; index < list.size(); index++) {
				T member = list.get(index);
				Object key = getFieldValue(member, FIELD_TYPE_CLIENT_UUID);
				if (key != null) {
					String clientUuid = (String) key;
					if ((clientUuid != null) && (clientUuid.length() != 0))
						idx.put(clientUuid, member);
				}
			}
		}

		return idx;
	}

	public static HashMap<String, PageElement> indexPageElementsByClientUuid(List<PageElement> list) {
		// Same as indexByClientUuid, but it reads the element's client uuid directly instead of
		// going through getFieldValue.
		int size = list != null ? list.size() : 1;
		HashMap<String, PageElement> idx = new HashMap<String, PageElement>(size);
		
		if (list != null) {
			for (int index = 0; index < list.size(); index++) {
				PageElement member = list.get(index);
				String clientUuid = member.getClientUuid();
				if ((clientUuid != null) && (clientUuid.length() != 0))
					idx.put(clientUuid, member);
			}
		}

		return idx;
	}
	
	/**
	 * Selectors for getFieldValue. Any other value is logged as an error and yields null.
	 */
	private final static int FIELD_TYPE_SEQ = 0;
	private final static int FIELD_TYPE_CLIENT_UUID = 1;
	private final static int FIELD_TYPE_REV = 2;
	private final static int FIELD_TYPE_SERVER_ID = 3;
    /**
     * Reads one key field from a known message type, dispatching on instanceof. Sequences and
     * revisions come back boxed, and callers cast them to Long; client uuid and id come back as
     * String. The first matching branch wins. A null obj, an unknown type, or a selector the type
     * does not support gives null. UserInfo2 supports only server id and revision, and no other
     * type supports server id.
     */
    private static Object getFieldValue(Object obj, int type) {
        Object value = null;

        if (obj != null) {

			if ((type == FIELD_TYPE_SEQ) || (type == FIELD_TYPE_CLIENT_UUID)
					|| (type == FIELD_TYPE_SERVER_ID)
					|| (type == FIELD_TYPE_REV)) {
                if (obj instanceof UserBoardItem) {
                    UserBoardItem item = (UserBoardItem) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = item.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = item.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = item.getRevision();
                    }
                } else if (obj instanceof MediaStream) {
                	MediaStream s = (MediaStream) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = s.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = s.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = s.getRevision();
                    }
                } else if (obj instanceof ObjectFeed) {
                	ObjectFeed feed = (ObjectFeed) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = feed.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = feed.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = feed.getRevision();
                    }
                } else  if (obj instanceof UserTag) {					
                	UserTag tag = (UserTag) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = tag.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = tag.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = tag.getRevision();
                    }
				} else if (obj instanceof MemberRecord) {
					MemberRecord record = (MemberRecord) obj;
					if (type == FIELD_TYPE_SEQ) {
						value = record.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
						value = record.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = record.getRevision();
					}
				} else  if (obj instanceof UserGroup) {					
                	UserGroup group = (UserGroup) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = group.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = group.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = group.getRevision();
                    }
				} else if (obj instanceof UserBoardCategory) {
					UserBoardCategory category = (UserBoardCategory) obj;
					if (type == FIELD_TYPE_SEQ) {
						value = category.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
						value = category.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = category.getRevision();
					}
                } else if (obj instanceof UserBoardItem) {
                    UserBoardItem item = (UserBoardItem) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = item.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = item.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = item.getRevision();
                    }
				} else if (obj instanceof BoardResource) {
                	BoardResource resource = (BoardResource) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = resource.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = resource.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = resource.getRevision();
                    }
                } else if (obj instanceof BoardTag) {
                	BoardTag tag = (BoardTag) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = tag.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = tag.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = tag.getRevision();
                    }
	            } else if (obj instanceof BoardUser) {
                	BoardUser user = (BoardUser) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = user.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = user.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = user.getRevision();
                    }
				} else if (obj instanceof BoardSession) {
					BoardSession session = (BoardSession) obj;
                    if (type == FIELD_TYPE_SEQ) {
						value = session.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID){
						value = session.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = session.getRevision();
                    }
				} else if (obj instanceof BoardViewToken) {
                	BoardViewToken view = (BoardViewToken) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = view.getSequence();
					} else if(type == FIELD_TYPE_CLIENT_UUID) {
                        value = view.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = view.getRevision();
                    }
                } else if (obj instanceof Comment) {
                	Comment comment = (Comment) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = comment.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = comment.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = comment.getRevision();
                    }
                } else if (obj instanceof TodoReminder) {
                	TodoReminder reminder = (TodoReminder) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = reminder.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = reminder.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = reminder.getRevision();
                    }
                } else if (obj instanceof TodoAttachment) {
                	TodoAttachment attachment = (TodoAttachment) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = attachment.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = attachment.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = attachment.getRevision();
                    }
                } else if (obj instanceof BoardResource) {
                	BoardResource resource = (BoardResource) obj;
                    if (type == FIELD_TYPE_SEQ) {
                        value = resource.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID) {
                        value = resource.getClientUuid();
					} else if (type == FIELD_TYPE_REV) {
						value = resource.getRevision();
                    }
                } else if (obj instanceof GroupBoard) {
                	GroupBoard rec = (GroupBoard) obj;
                    if (type == FIELD_TYPE_SEQ) {
						value = rec.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID){
						value = rec.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = rec.getRevision();
                    }
                } else if (obj instanceof GroupUser) {
                	GroupUser rec = (GroupUser) obj;
                    if (type == FIELD_TYPE_SEQ) {
						value = rec.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID){
						value = rec.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = rec.getRevision();
                    }
				} else if (obj instanceof ContactRecord) {
					ContactRecord rec = (ContactRecord) obj;
                    if (type == FIELD_TYPE_SEQ) {
						value = rec.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID){
						value = rec.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = rec.getRevision();
                    }
				} else if (obj instanceof MediaStream) {
					MediaStream stream = (MediaStream) obj;
                    if (type == FIELD_TYPE_SEQ) {
						value = stream.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID){
						value = stream.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = stream.getRevision();
                    }
				} else if (obj instanceof Page) {
					Page rec = (Page) obj;
                    if (type == FIELD_TYPE_SEQ) {
						value = rec.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID){
						value = rec.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = rec.getRevision();
                    }				
				} else if (obj instanceof PageGroup) {
					PageGroup rec = (PageGroup) obj;
                    if (type == FIELD_TYPE_SEQ) {
						value = rec.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID){
						value = rec.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = rec.getRevision();
                    }				
				} else if (obj instanceof Todo) {
					Todo todo = (Todo) obj;
                    if (type == FIELD_TYPE_SEQ) {
						value = todo.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID){
						value = todo.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = todo.getRevision();
                    }	
				} else if (obj instanceof PageElement) {
					PageElement elem = (PageElement) obj;
                    if (type == FIELD_TYPE_SEQ) {
						value = elem.getSequence();
					} else if (type == FIELD_TYPE_CLIENT_UUID){
						value = elem.getClientUuid();
                    } else if (type == FIELD_TYPE_REV) {
						value = elem.getRevision();
                    }
				} else if (obj instanceof UserInfo2) {
					UserInfo2 user = (UserInfo2) obj;
					if (type == FIELD_TYPE_SERVER_ID) {
						value = user.getId();
					} else if (type == FIELD_TYPE_REV) {
						value = user.getRevision();
					}
				}
			} else {
				LOG.error("incorrect field type!");
            }
		}
		return value;
	}

	public static int findFeedIndex(List<ObjectFeed> feeds,
			long sequence) {
		// Binary search over feeds sorted ascending by sequence; it returns the index, or -1 for a
		// null list or a miss. Computing the midpoint as low plus half the gap cannot overflow
		// int. Example: with sequences 3, 8 and 12 and target 12, mid 1 holds 8 so low becomes 2,
		// then mid 2 holds 12 and index 2 is returned.
		if (feeds == null)
			return -1;

		int mid;
		int low = 0;
		int hight = feeds.size() - 1;

		while (low <= hight) {
			// Middle index is calculated.
			mid = low + ((hight - low) / 2);

			ObjectFeed feed = feeds.get(mid);
			long localSeq = feed.getSequence();
			if (localSeq < sequence) {
				// if middle is lesser, increase lowermost index to mid+1
				low = mid + 1;
			} else if (localSeq > sequence) {
				// if middle is greater, decrease uppermost index to mid-1
				hight = mid - 1;
			} else {
				// If middle is equal, target is found.
				return mid;

			}
		}
		return -1;
	}
	
	public static int findResourceIndex(List<BoardResource> res,
			long sequence) {
		// The same binary search over resources sorted by sequence. Example: with sequences 3, 8
		// and 12 and target 5, mid 1 holds 8 so high becomes 0; mid 0 holds 3 so low becomes 1;
		// low now exceeds high and -1 is returned.
		if (res == null)
			return -1;

		int mid;
		int low = 0;
		int hight = res.size() - 1;

		while (low <= hight) {
			// Middle index is calculated.
			mid = low + ((hight - low) / 2);

			BoardResource feed = res.get(mid);
			long localSeq = feed.getSequence();
			if (localSeq < sequence) {
				// if middle is lesser, increase lowermost index to mid+1
				low = mid + 1;
			} else if (localSeq > sequence) {
				// if middle is greater, decrease uppermost index to mid-1
				hight = mid - 1;
			} else {
				// If middle is equal, target is found.
				return mid;

			}
		}
		return -1;
	}

	// binary search the object with a long sequence
	public static <T extends MessageLite> T findByLongKey(
			List<T> list, long sequence) {
		
		// Returns the member itself, not its index; callers that need the position call indexOf
		// afterwards. A member whose sequence getFieldValue cannot read is treated as sequence 0.
		// For such types, a search for 0 returns whichever member the search lands on first, and
		// any other search misses.
		if (list == null)
			return null;

		int mid;
		int low = 0;
		int hight = list.size() - 1;

		while (low <= hight) {
			// Middle index is calculated.
			mid = low + ((hight - low) / 2);

			T member = list.get(mid);
			long localSeq = 0;
			Long keyType = (Long) getFieldValue(member,
					FIELD_TYPE_SEQ);			
			if (keyType != null)				
				localSeq = keyType.longValue();
			
			if (localSeq < sequence) {
				// if middle is lesser, increase lowermost index to mid+1
				low = mid + 1;
			} else if (localSeq > sequence) {
				// if middle is greater, decrease uppermost index to mid-1
				hight = mid - 1;
			} else {
				// If middle is equal, target is found.
				return member;

			}
		}
		return null;
	}
	
	//find by binary search, then fallback to naive search
	public static <T extends MessageLite> T findByLongKeyOrScan(
			List<T> list, long sequence) {
		
		// Tries the binary search first and, on a miss, scans the list in order, which also finds
		// members in an unsorted list. The scan skips members whose sequence cannot be read, so
		// unlike the binary search it never treats them as sequence 0.
		if (list == null)
			return null;
	
		T localObj = findByLongKey(list, sequence);
		if (localObj == null) {
			for (int index = 0; index < list.size(); index++) {
				T member = list.get(index);
				Long keyType = (Long) getFieldValue(member,
						FIELD_TYPE_SEQ);
				if (keyType == null)
					continue;
			
				if (keyType.longValue() == sequence)
					return member;
			}
			
			//object not found!			
		} else {
			return localObj;
		}
		
		return null;
	}

	public static <T extends MessageLite> T findByClientUuid(
			List<T> list, String clientUuid) {
		// Linear scan returning the first member whose client uuid equals the argument, so no sort
		// order is needed. Members of types whose client uuid getFieldValue does not read,
		// including UserInfo2, never match.
		if ((list == null) || (clientUuid == null))
			return null;

		for (int index = 0; index < list.size(); index++) {
			T member = list.get(index);
			Object key = getFieldValue(member, FIELD_TYPE_CLIENT_UUID);

			if (key != null) {
				if (clientUuid.equals(key))
					return member;
			}
		}
		// object not found
		return null;
	}
	
	public static <T extends MessageLite> T findByExternalKey(
			List<T> list, String key) {
		// Linear scan on the server id, which getFieldValue reads only from UserInfo2, so only
		// UserInfo2 members can match; the first match wins.
		if ((list == null) || (key == null))
			return null;

		for (int index = 0; index < list.size(); index++) {
			T member = list.get(index);
			Object value = getFieldValue(member, FIELD_TYPE_SERVER_ID);

			if (value != null) {
				if (key.equals(value))
					return member;
			}
		}
		// object not found
		return null;
	}

}
