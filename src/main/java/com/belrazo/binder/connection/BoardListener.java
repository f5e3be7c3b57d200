package com.belrazo.binder.connection;

import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.ClientResponse;

/**
 * Answer to one request sent over the session's web socket: the server's response (a timeout
 * response when none came), the request that was sent, and the context the sender gave.
 */
public interface BoardListener
{
	void onResponse(ClientResponse response, OfflineRequest request, Object context);
}
