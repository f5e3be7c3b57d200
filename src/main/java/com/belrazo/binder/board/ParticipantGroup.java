/*
 * Wraps one member record as a tree node whose name, id, status and activity come from the
 * member's user, with file-entry children built from a Roster2 tree. setMember must come before
 * getName, getId, getStatus and isFavorite, which all read the member.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.board.BinderTypes.OsType;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.media.Messages.MemberRecord;
import com.belrazo.media.Messages.Roster2;

import java.util.List;

/**
 * class ParticipantGroup represents a participant group object.
 */
public class ParticipantGroup extends EntryNode {
    private BinderSession client = null;
    private MemberRecord member = null;
    private boolean loaded = false;
    private ResponseHandler listener = null;
    private Object tag = null;

    /**
     * constructor.
     *
     * @param client: the binder client.
     */
    public ParticipantGroup(BinderSession client) {
        this.client = client;
    }

    public void setListener(ResponseHandler listener) {
        this.listener = listener;
    }

    public void setMember(MemberRecord member) {
        this.member = member;
    }

    /**
     * Rebuilds the children from scratch: each child node of the roster becomes a FileEntry that
     * uses this group's listener as resolver and this group's user id as parent.
     */
    public void loadChildren(Roster2 roster) {
        super.clearChildren();
        for (Roster2 node : roster.getChildrenList()) {
            FileEntry fe = new FileEntry(client);
            fe.setResolver(listener);
            fe.load(node, getId(), false);
            super.addChild(fe);
        }
        loaded = true;
    }

    public OsType getStatus() {
        return OsType.valueOf(member.getUser().getOsType().name());
    }

    public boolean isFavorite() {
        return (!StringUtils2.isBlank(getId())) ? client.getPingTask().isBoardFlagged(getId()) : false;
    }

    public String getName() {
        return member.getUser().getDisplayName();
    }

    public int compareByName(ParticipantGroup member) {
        // A blank own name sorts first whatever the other name is; otherwise names compare
        // ignoring case.
        return (StringUtils2.isBlank(getName())) ? -1 : getName().compareToIgnoreCase(member.getName());
    }

    @Override
    public List<EntryNode> getChildren() {
        // Null means not yet loaded, as distinct from an empty list after loading a roster with no
        // children.
        return (loaded) ? super.getChildren() : null;
    }

    public String getId() {
        return member.getUser().getUserId();
    }

    public boolean isActive() {
        return (member != null && member.hasUser()) ? member.getUser().getActive() : false;
    }
}
