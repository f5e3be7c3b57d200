package com.belrazo.binder.board;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.StringUtils;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.AccessType;
import com.belrazo.media.Messages.BoardViewToken;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResourceRequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.UserInfo2;
import java.util.List;
import java.util.Map;

/**
 * Listener-facing side of a board: routes each server response to a listener callback, picked by
 * the context object passed with the request. BoardListener, BoardResource, PageItem, FeedItem and
 * PageAssets come from the surrounding package.
 */
public class BoardCache extends BoardBase2 {
    private static final Logger log = Logger.getLogger(BoardCache.class);
    protected BoardListener listener = null;
    private boolean loaded = false;

    @Override
    public void onResponse(final ClientResponse response, final OfflineRequest request, final Object context) {
        if (response == null) {
            return;
        }
        if (context == null) {
            return;
        }

        if (context instanceof String) {
            String ctx = (String) context;
            if ("BOARD".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {

                    if (listener != null)
                        listener.onBoardUpdated();
                } else {
                    if (listener != null)
                        listener.onBoardUpdateFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("COPYPAGE".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {

                    if (listener != null)
                        listener.onPageCopied();
                } else {
                    if (listener != null)
                        listener.onPageCopyFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("MOVEPAGE".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {

                    // A successful move does not notify the listener here. Success goes through
                    // removeDeletedPages with the original request, and onPageDeletedAfterMove
                    // comes later under the "DELETEPAGEAGERMOVE" tag.
                    removeDeletedPages(request);
                } else {
                    if (listener != null)
                        listener.onPageMoveFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("DELETEPAGEAGERMOVE".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onPageDeletedAfterMove();
                } else {
                    if (listener != null)
                        listener.onPageMoveFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("BOARDMEMBER".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onMembersInvited();
                } else if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                    if (listener != null)
                        listener.onMembersInviteFailed(response.getDetailCode().getNumber(), response.getMessage());
                } else {
                    if (listener != null)
                        listener.onMembersInviteFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("VIEWTOKEN".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    handleViewToken(response);
                } else {
                    if (listener != null)
                        listener.onViewTokenFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("RECORDINGVIEWTOKEN".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    handleRecordingToken(response);
                } else {
                    if (listener != null)
                        listener.onRecordingViewTokenFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("EMAILVIEWTOKEN".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onEmailViewTokenSent();
                } else {
                    if (listener != null)
                        listener.onEmailViewTokenFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("INVITATIONTOKEN".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    handleInvitationToken(response);
                } else {
                    if (listener != null)
                        listener.onInvitationTokenFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("UPLOADACCESSTOKEN".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    handleUploadToken(response);
                } else {
                    if (listener != null)
                        listener.onUploadAccessTokenFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("DOWNLOADURL".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    handleDownloadUrl(response);
                } else {
                    if (listener != null)
                        listener.onDownloadUrlFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("SEARCH".equals(ctx)) {
                // The keyword is read from the request before checking the result, so both the
                // success and failure paths can report which search it was. It stays null if no
                // BOARD_REQUEST_SEARCH_TEXT parameter is present, and only the first such
                // parameter is used.
                String keyword = null;
                if (request.getParamsCount() > 0) {
                    for (ResourceRequest rolechange : request.getParamsList()) {
                        if (rolechange.getName() == ResourceRequestType.BOARD_REQUEST_SEARCH_TEXT) {
                            keyword = rolechange.getStringValue();
                            break;
                        }
                    }
                }
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    notifyFeedPages(response, keyword);
                } else {
                    if (listener != null)
                        listener.onSearchFailed(response.getCode().getNumber(), response.getMessage(), keyword);
                }
            } else if ("COPYRESOURCE".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onResourceCopied();
                } else {
                    if (listener != null)
                        listener.onResourceCopyFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("SET_ISCONVERSATION".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onBoardUpdated();
                } else {
                    if (listener != null)
                        listener.onBoardUpdateFailed(response.getCode().getNumber(), response.getMessage());
                }

            } else if ("CREATEBOARDTODO".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onTodoCreated();
                } else {
                    if (listener != null)
                        listener.onTodoCreateFailed(response.getCode().getNumber(), response.getMessage());
                }
            }
        } else if (context instanceof PageItem) {
            if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                handlePageLink(response, (PageItem) context);
            } else {
                notifyCommentUpdated(response.getCode().getNumber(), response.getMessage(), (PageItem) context);
            }
        } else if (context instanceof FeedItem) {
            if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                handleResourceLinks(response, (FeedItem) context);
            } else {
                notifyFeedItemChanged(response.getCode().getNumber(), response.getMessage(), (FeedItem) context);
            }
        } else if (context instanceof Map) {
            // The map must use String keys. A missing "type" or a "tag" of the wrong class is
            // dropped with no callback, so the caller gets neither success nor failure.
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) context;
            String type = (String) map.get("type");
            if (type != null) {
                if (type.equals("Resource")) {
                    Object object = map.get("tag");
                    if (object instanceof FeedItem) {
                        FeedItem fi = (FeedItem) object;
                        if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                            handleResourceView(response, fi);
                        } else {
                            notifyFailure(response.getCode().getNumber(), response.getMessage(), fi);
                        }
                    }
                } else if (type.equals("Note")) {
                    Object object = map.get("tag");
                    if (object instanceof PageAssets) {
                        PageAssets fi = (PageAssets) object;
                        if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                            handleNoteViewUrl(response, fi);
                        } else {
                            if (listener != null)
                                listener.onNoteViewUrlFailed(response.getCode().getNumber(), response.getMessage(), fi);
                        }
                    }
                } else if (type.equals("CBoardResource")) {
                    Object object = map.get("tag");
                    if (object instanceof BoardResource) {
                        BoardResource fi = (BoardResource) object;
                        if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                            handleCBoardResourceView(response, fi);
                        } else {
                            if (listener != null)
                                listener.onResourceViewUrlFailed(response.getCode().getNumber(), response.getMessage(), fi);
                        }
                    }
                }
            }
        }

    }

    /**
     * Only the first view token is reported; the loop returns on its first pass. The failure
     * callback after the loop can run only if the list is empty, and the size check above already
     * returns in that case. A missing board, an empty token list or a null client all return with
     * no callback at all.
     */
    private void handleUploadToken(ClientResponse response) {
        if (response == null)
            return;
        if (!response.hasData())
            return;
        if (!response.getData().hasBoard())
            return;
        Board b = response.getData().getBoard();
        int size = b.getViewTokensCount();
        if (size == 0)
            return;

        if (client == null)
            return;

        for (BoardViewToken t : b.getViewTokensList()) {
            String token = t.getToken();
            if (listener != null)
                listener.onUploadAccessToken(token);
            return;
        }
        if (listener != null)
            listener.onUploadAccessTokenFailed(500, "upload accesstoken not found in response");
    }

    /**
     * Builds "<BOARD_DOMAIN_URL>/v/<token>" from the first token only. For token "abc" that gives
     * BOARD_DOMAIN_URL + "/v/abc". The early returns above also skip any callback.
     */
    private void handleRecordingToken(ClientResponse response) {
        if (response == null)
            return;
        if (!response.hasData())
            return;
        if (!response.getData().hasBoard())
            return;
        Board b = response.getData().getBoard();
        int size = b.getViewTokensCount();
        if (size == 0)
            return;

        if (client == null)
            return;

        for (BoardViewToken t : b.getViewTokensList()) {
            String token = t.getToken();
            StringBuffer strUrl = new StringBuffer(SDKConstant.BOARD_DOMAIN_URL);
            strUrl.append("/v/");
            strUrl.append(token);
            if (listener != null) {
                listener.onRecordingViewUrl(strUrl.toString());
            }
            return;
        }
        if (listener != null)
            listener.onRecordingViewTokenFailed(500, "view token not found in response");
    }

    /**
     * This method checks getData() for null where the others call hasData(). When the board has no
     * tokens, nothing is reported, not even a failure.
     */
    private void handleInvitationToken(ClientResponse response) {
        if (response == null)
            return;
        if (response.getData() == null)
            return;
        if (!response.getData().hasBoard())
            return;
        Board b = response.getData().getBoard();
        int size = b.getViewTokensCount();
        if (size > 0) {
            for (BoardViewToken t : b.getViewTokensList()) {
                String token = t.getToken();
                if (listener != null)
                    listener.onInvitationToken(token);
                return;
            }
            if (listener != null)
                listener.onInvitationTokenFailed(500, "invitation token not found in response");
        }
    }

    /**
     * The URL is built as "<domain>/board/<boardId>/<sequence>/<fileName>?t=<token>". For example,
     * board "B1", sequence 3 and file "n.png" give ".../board/B1/3/n.png?t=<token>". Only token 0
     * is used. An empty first token or no tokens reports a failure with code 500.
     */
    private void handleNoteViewUrl(ClientResponse response, PageAssets pn) {
        if (response == null)
            return;
        if (!response.hasData())
            return;
        if (!response.getData().hasBoard())
            return;
        Board b = response.getData().getBoard();
        int size = b.getViewTokensCount();
        if (size > 0) {
            if (StringUtils.isEmpty(b.getViewTokens(0).getToken())) {
                if (listener != null)
                    listener.onNoteViewUrlFailed(500, "view token not found in response", pn);
                return;
            }
            String view_token = b.getViewTokens(0).getToken();
            String url = SDKConstant.BOARD_DOMAIN_URL;
            StringBuffer strUrl = new StringBuffer(url);
            strUrl.append("/board/");
            strUrl.append(boardId);
            strUrl.append("/");
            strUrl.append(pn.getSequence());
            strUrl.append("/");
            strUrl.append(pn.getProto().getFileName());
            strUrl.append("?t=");
            strUrl.append(view_token);

            if (listener != null)
                listener.onNoteViewUrl(strUrl.toString(), pn);
        } else {
            if (listener != null)
                listener.onNoteViewUrlFailed(500, "view token not found in response", pn);
        }
    }

    /**
     * No size check is made here, so an empty token list reaches the failure callback after the
     * loop. A non-empty list reports a PDF download URL built from the first token.
     */
    private void handleDownloadUrl(ClientResponse response) {
        if (response == null)
            return;
        if (!response.hasData())
            return;
        if (!response.getData().hasBoard())
            return;
        Board b = response.getData().getBoard();
        for (BoardViewToken t : b.getViewTokensList()) {
            String token = t.getToken();
            String strUrl = String.format("%s/board/%s/download?type=pdf&t=%s",
                    SDKConstant.BOARD_DOMAIN_URL, boardId, token);
            if (listener != null)
                listener.onDownloadUrl(strUrl);
            return;
        }
        if (listener != null)
            listener.onDownloadUrlFailed(500, "view token not found in response");
    }

    public void notifyFailure(int code, String msg, FeedItem item) {
        if (listener != null) {
            listener.onFeedItemFailed(code, msg, item);
        }
    }

    @Override
    public void updateItem(BoardResource resource, long currentTime, long lastModifyTime) {
        if (listener != null) {
            listener.onResourceUpdated(resource, currentTime, lastModifyTime);
        }
    }

    @Override
    public void removeItem(BoardResource resource) {
        if (listener != null) {
            listener.onResourceRemoved(resource);
        }
    }

    @Override
    public void addItem(BoardResource resource) {
        if (listener != null) {
            listener.onResourceAdded(resource);
        }
    }

    /**
     * The open link uses the view token, "/v/<token>", and the back link uses the board id,
     * "/t/<id>". When there is no data or no board, no callback is made.
     */
    private void handleResourceView(ClientResponse response, FeedItem item) {
        if (response.hasData()) {
            Board b = response.getData().getBoard();
            if (b != null) {
                int size = b.getViewTokensCount();
                if (size > 0) {
                    String token = b.getViewTokens(0).getToken();
                    if (StringUtils.isEmpty(token)) {
                        notifyFailure(500, "view token not found in response", item);
                        return;
                    }

                    String openlink = SDKConstant.BOARD_DOMAIN_URL + "/v/" + token;
                    String backlink = SDKConstant.BOARD_DOMAIN_URL + "/t/" + b.getId();
                    notifyListener(openlink, backlink, item);
                } else {
                    notifyFailure(500, "view token not found in response", item);
                }

            }
        }
    }

    private void handleCBoardResourceView(ClientResponse response, BoardResource resource) {
        if (response.hasData()) {
            Board b = response.getData().getBoard();
            if (b != null) {
                int size = b.getViewTokensCount();
                if (size > 0) {
                    String token = b.getViewTokens(0).getToken();
                    if (StringUtils.isEmpty(token)) {
                        if (listener != null)
                            listener.onResourceViewUrlFailed(500, "view token not found in response", resource);
                        return;
                    }

                    String openlink = SDKConstant.BOARD_DOMAIN_URL + "/v/" + token;
                    String backlink = SDKConstant.BOARD_DOMAIN_URL + "/t/" + b.getId();
                    if (listener != null)
                        listener.onResourceViewUrl(openlink, backlink, resource);
                } else {
                    if (listener != null)
                        listener.onResourceViewUrlFailed(500, "view token not found in response", resource);
                }

            }
        }
    }

    /**
     * The share link defaults to the board back link. It is replaced by "/t/<first page id>" only
     * when the board has a page and that id is not empty. Only the first token is used, and an
     * empty list reports a failure with code 500.
     */
    private void handleResourceLinks(ClientResponse response, FeedItem item) {
        if (response.hasData()) {
            Board b = response.getData().getBoard();
            if (b != null) {

                int size = b.getViewTokensCount();
                if (size > 0) {
                    for (BoardViewToken t : b.getViewTokensList()) {
                        String token = t.getToken();

                        String openlink = SDKConstant.BOARD_DOMAIN_URL + "/v/" + token;
                        String backlink = SDKConstant.BOARD_DOMAIN_URL + "/t/" + b.getId();
                        String sharelink = backlink;

                        int comment = b.getPagesCount();
                        if (comment > 0) {
                            String page_id = b.getPages(0).getId();
                            if (!StringUtils.isEmpty(page_id)) {
                                sharelink = SDKConstant.BOARD_DOMAIN_URL + "/t/" + b.getPages(0).getId();
                            }
                        }
                        notifyResourceLinks(openlink, sharelink, item);
                        return;
                    }
                }
                notifyFeedItemChanged(500, "view token not found in response", item);

            }
        }
    }

    /**
     * Links are reported only when the response holds exactly one page with exactly one comment.
     * Any other shape returns silently with no callback.
     */
    private void handlePageLink(ClientResponse response, PageItem item) {
        if (response.hasData()) {
            Board b = response.getData().getBoard();
            if (b == null)
                return;
            if (b.getPagesCount() == 1) {
                Page page = b.getPages(0);
                if (page.getCommentsCount() == 1) {
                    Comment comment = page.getComments(0);
                    String openlink = SDKConstant.BOARD_DOMAIN_URL + "/p/" + comment.getId();
                    String sharelink = SDKConstant.BOARD_DOMAIN_URL + "/t/" + page.getId();
                    notifyCommentAdded(openlink, sharelink, item);
                }
            }
        }
    }

    @Override
    public int inviteMembers(List<String> emails, BoardApi.BoardAccessLevel level, String title) {
        return inviteMembersImmediately(emails, level, title, false);
    }

    @Override
    public int inviteMembersWithEmails(List<String> emails, List<String> externalEmails,
            BoardApi.BoardAccessLevel level, String title, boolean isGroup) {
        // Only the read and read-write levels are accepted. The level's enum name is passed to
        // BoardUserRole.valueOf, so both enums must keep matching constant names or valueOf
        // throws. Every rejection returns 400.
        if (level != BoardApi.BoardAccessLevel.BOARD_READ && level != BoardApi.BoardAccessLevel.BOARD_READ_WRITE) {
            return 400;
        }

        // This rejects only when both lists are null. Empty lists pass the check and send an
        // invite with no users.
        if (emails == null && externalEmails == null) {
            return 400;
        }

        if (boardId == null || client == null) {
            return 400;
        }

        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);
        if (emails != null) {
            for (String inviteEmail : emails) {
                UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
                builder.setEmail(inviteEmail);
                BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
                buserBuilder.setUser(builder.build());
                buserBuilder.setType(BoardUserRole.valueOf(level.name()));
                boardBuilder.addUser(buserBuilder.build());
            }
        }

        if (externalEmails != null) {
            for (String inviteEmail : externalEmails) {
                UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
                // External addresses are sent as a unique id, not as an email, so the server
                // treats them as a separate identity type.
                builder.setUniqueId(inviteEmail);
                BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
                buserBuilder.setUser(builder.build());
                buserBuilder.setType(BoardUserRole.valueOf(level.name()));
                boardBuilder.addUser(buserBuilder.build());
            }
        }
        return client.getBoardService().inviteMembers(boardBuilder.build(), title, this, "BOARDMEMBER", this.isStored(), isGroup,
                false);
    }


    @Override
    public int inviteMembersExtended(List<String> emails, List<String> phoneNumbers,
            List<String> externalEmails, String title, boolean isGroup, BoardApi.BoardAccessLevel level) {
        if (level != BoardApi.BoardAccessLevel.BOARD_READ && level != BoardApi.BoardAccessLevel.BOARD_READ_WRITE) {
            return 400;
        }

        if (emails == null && externalEmails == null && phoneNumbers == null) {
            return 400;
        }

        if (boardId == null || client == null) {
            return 400;
        }

        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);
        if (emails != null) {
            for (String inviteEmail : emails) {
                UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
                builder.setEmail(inviteEmail);
                BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
                buserBuilder.setUser(builder.build());
                buserBuilder.setType(BoardUserRole.valueOf(level.name()));
                boardBuilder.addUser(buserBuilder.build());
            }
        }

        if (externalEmails != null) {
            for (String inviteEmail : externalEmails) {
                UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
                builder.setUniqueId(inviteEmail);
                BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
                buserBuilder.setUser(builder.build());
                buserBuilder.setType(BoardUserRole.valueOf(level.name()));
                boardBuilder.addUser(buserBuilder.build());
            }
        }

        if (phoneNumbers != null) {
            for (String phoneNumber : phoneNumbers) {
                UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
                builder.setPhoneNumber(phoneNumber);
                BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
                buserBuilder.setUser(builder.build());
                buserBuilder.setType(BoardUserRole.valueOf(level.name()));
                boardBuilder.addUser(buserBuilder.build());
            }
        }

        // The trailing true marks this extended form, which can include phone numbers, apart from
        // the other invite paths, which pass false.
        return client.getBoardService().inviteMembers(boardBuilder.build(), title, this, "BOARDMEMBER", this.isStored(), isGroup,
                true);
    }

    /**
     * This path handles emails only and is used by inviteMembers with isGroup set to false.
     */
    public int inviteMembersImmediately(List<String> emails, BoardApi.BoardAccessLevel level, String title,
            boolean isGroup) {
        if (level != BoardApi.BoardAccessLevel.BOARD_READ && level != BoardApi.BoardAccessLevel.BOARD_READ_WRITE) {
            return 400;
        }

        if (emails == null) {
            return 400;
        }

        if (boardId == null || client == null) {
            return 400;
        }

        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);
        for (String inviteEmail : emails) {
            UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
            builder.setEmail(inviteEmail);
            BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
            buserBuilder.setUser(builder.build());
            buserBuilder.setType(BoardUserRole.valueOf(level.name()));
            boardBuilder.addUser(buserBuilder.build());
        }
        return client.getBoardService().inviteMembers(boardBuilder.build(), title, this, "BOARDMEMBER", this.isStored(), isGroup,
                false);
    }

    @Override
    public int addBoardMember(BoardUserProfile buser, BoardApi.BoardAccessLevel level) {
        if (level != BoardApi.BoardAccessLevel.BOARD_READ && level != BoardApi.BoardAccessLevel.BOARD_READ_WRITE) {
            return 400;
        }

        if (buser == null) {
            return 400;
        }

        if (boardId == null || client == null) {
            return 400;
        }

        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);

        BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
        // The member is identified by its existing board user id, not by email. The result comes
        // back under the same "BOARDMEMBER" tag used for invites.
        buserBuilder.setId(buser.getBoardUserId());
        buserBuilder.setType(BoardUserRole.valueOf(level.name()));
        boardBuilder.addUser(buserBuilder.build());

        return client.getBoardService().addMember(boardBuilder.build(), this, "BOARDMEMBER");

    }

    @Override
    public int removeBoardMember(BoardUserProfile buser_in) {
        if (buser_in == null) {
            return 400;
        }
        if (boardId == null || client == null) {
            return 400;
        }
        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);
        BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
        buserBuilder.setId(buser_in.getBoardUserId());
        boardBuilder.addUser(buserBuilder.build());

        // Only the board user id is sent; the role is not needed for removal.
        return client.getBoardService().removeMember(boardBuilder.build(), this, "BOARDMEMBER");
    }

    @Override
    public int updateBoardName(String name_in) {
        if (name_in == null) {
            return 400;
        }
        if (boardId == null || client == null) {
            return 400;
        }
        int result = 400;
        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);
        boardBuilder.setName(name_in);
        result = client.getBoardService().updateBoard(boardBuilder.build());
        // 10000 is treated as success. The check afterwards compares against the locally cached
        // title and only logs a mismatch; the returned code is left as it was.
        if (result == 10000) {
            String name = getBoardTitle2();

            if (name != null) {
                if (!name.equals(name_in)) {
                    log.error("name not updated");
                }
            }
        } else {
            log.error("update board failed, result=" + result);
        }
        return result;
    }

}
