/*
 * Contract for issuing resource requests by token and for looking up board resources by id, token
 * or GUID.
 */
package com.belrazo.binder.board;

import com.belrazo.media.Messages.BoardResource;

public interface ResponseHandler {
    String sendRequest(String resource, String token, Object object);

    BoardResource getBoardById(long id);

    BoardResource getBoardByToken(String token);

    BoardResource getBoardByGuid(long id);
}
