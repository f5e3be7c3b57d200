/*
 * Abstract base that adds count and unread queries to UserInfoBase and also declares
 * BoardListener, ResponseHandler and BinderListener, leaving all of them to subclasses. Its only
 * concrete addition reads the session token through the BinderSession kept by UserInfoBase.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.resource.BinderListener;

public abstract class UserCounterBase extends UserInfoBase implements BoardListener, ResponseHandler, BinderListener {
    public UserCounterBase(BinderSession session) {
        super(session);
    }

    public abstract int getItemCount();

    public abstract int getCountFor(String type);

    public abstract int getCountForPair(String type, String filter);

    public abstract int getCountForTriple(String type, String filter, String key);

    public abstract void setListener(UnreadCountListener listener);

    public abstract int getUnreadCount();

    public abstract int getUnreadCountFor(String group);

    public abstract int getTotalCount();

    public abstract int logout();

    /** Token of the signed-in user's session, null before login. */
    public String getSessionToken() {
        // Checks only the session for null and relies on getClientInfo() returning an object once
        // a session is present.
        return binderContext != null ? binderContext.getClientInfo().getUserToken() : null;
    }
}
