/*
 * Declares the abstract binder-management contract on top of UserInfoBase. Subclasses get the
 * session through the constructor and must implement these operations: create a binder from a file
 * entry (optionally with a note), delete it, open it with or without a pin, list binders and
 * report a download URL.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.resource.BinderListener;

import java.util.List;

public abstract class BinderManagerBase extends UserInfoBase implements BoardListener,
        ResponseHandler, BinderListener
{

    public BinderManagerBase(BinderSession sdk)
    {
        super(sdk);
    }

    public abstract void setBinderListener(TransferListener listener);

    public abstract int createBinder(FileEntry entry);

    public abstract int createBinder(FileEntry entry, BoardItem note);

    public abstract int deleteBinder(ParticipantGroup board);

    public abstract void openBinder(ParticipantGroup board);

    public abstract void openBinderWithPin(ParticipantGroup board, String pin);

    public abstract String getDownloadUrl();

    public abstract List<ParticipantGroup> getBinders();


}
