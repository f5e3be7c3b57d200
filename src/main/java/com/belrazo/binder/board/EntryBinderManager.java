/*
 * Keeps a map of participant groups built from the current user's member records and sends
 * folder-list and upload requests for groups and file entries. It also downloads entry files and
 * reports the results to a TransferListener wrapped in a TransferRelay. setBinderListener must run
 * first, because it creates the token map that openBinderWithPin fills and that signRequest reads
 * to add a timestamp and signature to requests whose agent id has a token. Server replies reach
 * onResponse and are routed by the tag sent with the request: a group, an entry or the string
 * IMPORTENTRY. onKeyState keeps the group map in step with later member-record changes.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.util.Base64Util;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.MemberRecord;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.OsType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.Roster2;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserInfo2;

import java.io.UnsupportedEncodingException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntryBinderManager extends BinderManagerBase
{
  private static final TagLogger LOG = TagLogger.forClass(EntryBinderManager.class);
  private BinderSession session = null;
  private TransferListener listener = null;
  /**
   * Keyed by member record sequence. ConcurrentHashMap iterators don't throw
   * ConcurrentModificationException when entries change mid-iteration, and onKeyState and
   * getBinders both iterate it.
   */
  private ConcurrentHashMap<Long, ParticipantGroup> groups = new ConcurrentHashMap();
  /**
   * Null until setBinderListener runs, so openBinderWithPin, openBinder and signRequest need that
   * call first; keys are agent ids, meaning a group id or an entry path.
   */
  private Map<String, String> tokens = null;

  public EntryBinderManager(BinderSession session)
  {
    super(session);
    this.session = session;
  }

  @Override
  public void setBinderListener(TransferListener transferListener)
  {
    this.pictureProvider = null;
    this.pictureProvider = this;
    // A null argument leaves any earlier relay in place; each non-null call wraps the listener in
    // a new relay.
    if (transferListener != null)
      this.listener = new TransferRelay(transferListener);
    // A new map, so tokens stored before this call are dropped and later requests go unsigned
    // until openBinderWithPin runs again.
    this.tokens = new HashMap();
    // Adds groups without clearing the map; calling again replaces groups of the same sequence
    // with new objects.
    populateGroups();
  }

  private void populateGroups()
  {
    if ((this.currentUser == null) || (this.currentUser.getPreviousUserInfo() == null))
      return;
    Iterator iterator = this.currentUser.getPreviousUserInfo().getMemberRecords().iterator();
    while (iterator.hasNext())
    {
      MemberRecord record = (MemberRecord)iterator.next();
      // Deleted records and records whose client runs on the cloud OS type get no group.
      if ((!record.isDeleted()) && (record.getClient().getOsType() != OsType.OS_TYPE_CLOUD))
      {
        ParticipantGroup group = new ParticipantGroup(this.session);
        group.setListener(this);
        group.setMember(record);
        this.groups.put(Long.valueOf(record.getSequence()), group);
      }
    }
  }

  @Override
  public void cleanup()
  {
    this.session.getContentManager().removeListener(this);
    // Only the relay's target is cleared; the field stays set, so later callbacks here still pass
    // through the relay.
    if (this.listener != null)
      ((TransferRelay)this.listener).setListener(null);
  }

  @Override
  public String getDownloadUrl()
  {
    return SDKConstant.BOARD_DOMAIN_URL + "/download/desktopapp";
  }

  @Override
  public List<ParticipantGroup> getBinders()
  {
    // Builds a new list on each call and sorts it with ParticipantComparator; changing the list
    // does not touch the map.
    ArrayList result = new ArrayList();
    Iterator iterator = this.groups.keySet().iterator();
    while (iterator.hasNext())
    {
      long key = ((Long)iterator.next()).longValue();
      result.add(this.groups.get(Long.valueOf(key)));
    }
    Collections.sort(result, new ParticipantComparator());
    return result;
  }

  @Override
  public int deleteBinder(ParticipantGroup group)
  {
    if ((group == null) || (group.getId() == null))
      return 400;
    Roster2.Roster2Builder builder = Roster2.newBuilder();
    builder.setAgentId(group.getId());
    // Sends a folder-list request for the group's agent; the reply comes back with the group as
    // tag and is handled by handleGroupResponse.
    signRequest(builder, "AGENT_REQUEST_LIST_FOLDER");
    int result = this.session.getDataManager().listFolder(builder.build(), this, group);
    return result;
  }

  @Override
  public int createBinder(FileEntry entry)
  {
    if ((entry == null) || (entry.getPath() == null))
      return 400;
    Roster2.Roster2Builder builder = Roster2.newBuilder();
    builder.setAgentId(entry.getPath());
    if (entry.getFullPath() != null)
      builder.setPath(entry.getFullPath());
    signRequest(builder, "AGENT_REQUEST_LIST_FOLDER");
    int result = this.session.getDataManager().listFolder(builder.build(), this, entry);
    return result;
  }

  @Override
  public int createBinder(FileEntry entry, BoardItem boardItem)
  {
    // boardItem must be non-null; its board id goes to requestUpload, which returns 400 when
    // entry, path or id is missing.
    return requestUpload(entry, boardItem.getBoardId());
  }

  @Override
  public void openBinderWithPin(ParticipantGroup group, String token)
  {
    // A token stored under the group id signs every later request whose agent id equals it, and
    // replaces any earlier token for that id.
    this.tokens.put(group.getId(), token);
  }

  @Override
  public void openBinder(ParticipantGroup group)
  {
    this.tokens.remove(group.getId());
  }

  @Override
  public String sendRequest(String target, String url, Object tag)
  {
    String token;
    if ((tag instanceof FileEntry))
    {
      FileEntry entry = (FileEntry)tag;
      // Entries are looked up by path, so a download is signed only when a token is stored under
      // entry.getPath().
      token = this.tokens.get(entry.getPath());
      if (!StringUtils2.isBlank(token))
      {
        Roster2.Roster2Builder builder = Roster2.newBuilder();
        builder.setAgentId(entry.getPath());
        builder.setPath(entry.getFullPath());
        // "/preview" anywhere in the URL selects the preview action; any other URL is signed as a
        // download.
        signRequest(builder, url.contains("/preview") ? "AGENT_REQUEST_PREVIEW_FILE" : "AGENT_REQUEST_DOWNLOAD_FILE");
        if (builder.hasSignature())
          try
          {
            String signature = StringUtils2.urlEncode(builder.getSignature(), "utf-8");
            // Appends with & and so relies on the URL already having a query: ".../preview?id=1"
            // becomes ".../preview?id=1&Timestamp=T&Authorization=S", with S URL-encoded.
            String signedUrl = url + "&Timestamp=" + builder.getTimestamp() + "&Authorization=" + signature;
            return this.session.getContentManager().download(target, signedUrl, this, tag);
          }
          catch (UnsupportedEncodingException e)
          {
            LOG.error("encode url failed" + e.getMessage());
          }
      }
    }
    // Unsigned download, also used when encoding fails, when no token is stored or when signing
    // set no signature.
    return this.session.getContentManager().download(target, url, this, tag);
  }

  @Override
  public void onKeyState(String key, SerializableMessage message)
  {
    Iterator recordIterator = message.getUser().getMemberRecords().iterator();
    while (recordIterator.hasNext())
    {
      MemberRecord record = (MemberRecord)recordIterator.next();
      long sequence = record.getSequence();
      ParticipantGroup group = this.groups.get(Long.valueOf(sequence));
      if (group == null)
      {
        // An unknown record that is deleted or from a cloud client is skipped and never added.
        if ((record.isDeleted()) || (record.getClient().getOsType() == OsType.OS_TYPE_CLOUD))
          continue;
        ParticipantGroup added = new ParticipantGroup(this.session);
        added.setListener(this);
        added.setMember(record);
        this.groups.put(Long.valueOf(sequence), added);
        if (this.listener == null)
          continue;
        this.listener.onItemAdded(added);
        continue;
      }
      // A known group takes the new record first, even when it is deleted. Example: sequence 7
      // first arrives live and is added; when it arrives again marked deleted, the group takes the
      // record, onItemRemoved fires and the entry leaves the map.
      group.setMember(record);
      if (record.isDeleted())
      {
        if (this.listener != null)
          this.listener.onItemRemoved(group);
        this.groups.remove(Long.valueOf(sequence));
        continue;
      }
      if (this.listener == null)
        continue;
      this.listener.onItemUpdated(group);
    }
    // Each contact id is checked against every group, and each match gets onItemUpdated; a contact
    // that matches no group has no effect.
    SerializableMessage.ContactsUpdate contactsUpdate = message.getContactsUpdate();
    if ((contactsUpdate != null) && (contactsUpdate.getUsersCount() > 0))
    {
      Iterator userIterator = contactsUpdate.getUsersList().iterator();
      while (userIterator.hasNext())
      {
        UserInfo2 user = (UserInfo2)userIterator.next();
        String id = user.getId();
        Iterator groupIterator = this.groups.values().iterator();
        while (groupIterator.hasNext())
        {
          ParticipantGroup candidate = (ParticipantGroup)groupIterator.next();
          if ((id.equals(candidate.getId())) && (this.listener != null))
            this.listener.onItemUpdated(candidate);
        }
      }
    }
  }

  private int requestUpload(FileEntry entry, String boardId)
  {
    if ((entry == null) || (entry.getPath() == null) || (boardId == null))
      return 400;
    Board.BoardBuilder boardBuilder = Board.newBuilder();
    boardBuilder.setId(boardId);
    Roster2.Roster2Builder builder = Roster2.newBuilder();
    builder.setAgentId(entry.getPath());
    if (entry.getFullPath() != null)
      builder.setPath(entry.getFullPath());
    signRequest(builder, "AGENT_REQUEST_UPLOAD_RESOURCE");
    // The IMPORTENTRY tag routes the reply to onSync or onNotice in onResponse.
    int result = this.session.getDataManager().uploadResource(boardBuilder.build(), builder.build(), this, "IMPORTENTRY");
    return result;
  }

  @Override
  public void onProgress(Object tag, String url, long current, long total)
  {
    if ((tag instanceof FileEntry))
    {
      FileEntry entry = (FileEntry)tag;
      // Non-preview transfers report through onTransferBytes and preview transfers through
      // onTransferProgress; other tag types are ignored.
      if (!url.contains("/preview?"))
      {
        if (this.listener == null)
          return;
        this.listener.onTransferBytes(entry, current, total);
        return;
      }
      if (this.listener == null)
        return;
      this.listener.onTransferProgress(entry, current, total);
    }
  }

  @Override
  public void onDone(Object tag, String url)
  {
    if ((tag instanceof FileEntry))
    {
      FileEntry entry = (FileEntry)tag;
      if (!url.contains("/preview?"))
      {
        if (this.listener == null)
          return;
        // Reports status 500 as a failure: onTransferFailed for non-preview URLs, onTransferError
        // for preview URLs.
        this.listener.onTransferFailed(entry, 500, "Download entry failed");
        return;
      }
      if (this.listener == null)
        return;
      this.listener.onTransferError(entry, 500, "Download entry failed");
    }
  }

  public void onResponse(ClientResponse response, OfflineRequest request, Object tag)
  {
    if ((tag instanceof ParticipantGroup))
    {
      if (response.getCode() == ResponseCode.RESPONSE_SUCCESS)
      {
        handleGroupResponse(response, (ParticipantGroup)tag);
        return;
      }
      // When the reply carries a detail code, its number is sent in place of the general response
      // code.
      if (response.hasDetailCode())
      {
        if (this.listener == null)
          return;
        this.listener.onError(response.getDetailCode().getNumber(), response.getMessage());
        return;
      }
      if (this.listener == null)
        return;
      this.listener.onError(response.getCode().getNumber(), response.getMessage());
      return;
    }
    if ((tag instanceof FileEntry))
    {
      if (response.getCode() == ResponseCode.RESPONSE_SUCCESS)
      {
        handleEntryResponse(response, (FileEntry)tag);
        return;
      }
      if (response.hasDetailCode())
      {
        if (this.listener == null)
          return;
        this.listener.onError(response.getDetailCode().getNumber(), response.getMessage());
        return;
      }
      if (this.listener == null)
        return;
      this.listener.onError(response.getCode().getNumber(), response.getMessage());
      return;
    }
    // Only the exact string IMPORTENTRY is handled; its failures go to onNotice rather than
    // onError.
    if (((tag instanceof String)) && (((String)tag).equals("IMPORTENTRY")))
    {
      if (response.getCode() == ResponseCode.RESPONSE_SUCCESS)
      {
        if (this.listener == null)
          return;
        this.listener.onSync();
        return;
      }
      if (response.hasDetailCode())
      {
        if (this.listener == null)
          return;
        this.listener.onNotice(response.getDetailCode().getNumber(), response.getMessage());
        return;
      }
      if (this.listener == null)
        return;
      this.listener.onNotice(response.getCode().getNumber(), response.getMessage());
    }
  }

  private void handleEntryResponse(ClientResponse response, FileEntry entry)
  {
    // The folder data is loaded into the entry before onTransferStart, so the listener sees the
    // loaded entry.
    entry.load(response.getData().getFolder(), entry.getPath(), true);
    if (this.listener == null)
      return;
    this.listener.onTransferStart(entry);
  }

  private void handleGroupResponse(ClientResponse response, ParticipantGroup group)
  {
    // The group takes the agent record from the reply before onItemMoved is sent.
    group.setMember(response.getData().getAgent());
    if (this.listener == null)
      return;
    this.listener.onItemMoved(group);
  }

  @Override
  public void onRemoved(Object tag, String url, String path)
  {
    if ((tag instanceof FileEntry))
    {
      FileEntry entry = (FileEntry)tag;
      if (!url.contains("/preview?"))
      {
        // The path is stored on the entry even when no listener is set: as its thumbnail for
        // non-preview URLs, as its preview otherwise.
        entry.setThumbnail(path);
        if (this.listener == null)
          return;
        this.listener.onTransferDone(entry);
        return;
      }
      entry.setPreview(path);
      if (this.listener == null)
        return;
      this.listener.onTransferPause(entry);
    }
  }

  // Signs the request with the token stored for its agent, if there is one.
  private void signRequest(Roster2.Roster2Builder builder, String action)
  {
    // Signs only when a non-blank token is stored for the builder's agent id. The payload is the
    // action, the current time in milliseconds and builder.getResource(), joined by newlines:
    // "AGENT_REQUEST_LIST_FOLDER\nT\nR".
    String agentId = builder.getAgentId();
    String token = this.tokens.get(agentId);
    if (!StringUtils2.isBlank(token))
    {
      builder.setTimestamp(System.currentTimeMillis());
      String payload = action + "\n" + builder.getTimestamp() + "\n" + builder.getResource();
      try
      {
        // Line breaks are removed from the signature so it fits a single URL parameter.
        builder.setSignature(Base64Util.sign(payload, token).replace("\n", ""));
      }
      catch (SignatureException e)
      {
        // On failure the builder keeps its timestamp but has no signature, and sendRequest then
        // falls back to the unsigned URL through hasSignature.
        LOG.error(e.toString());
      }
    }
  }

  @Override
  public void onDataChanged(Object tag, String url, String path, OfflineRequest request, ClientResponse response)
  {
  }

  public BoardResource getBoardByToken(String token)
  {
    // Returns null for every input, as do the two lookups below.
    return null;
  }

  public BoardResource getBoardByGuid(long guid)
  {
    return null;
  }

  public BoardResource getBoardById(long id)
  {
    return null;
  }
}
