/*
 * Orders call participants for the grid: the shared invite row goes last, then the current user
 * comes first, then muted participants, then screen sharers, and finally rows sort by display
 * name.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.board.CallParticipant;

import java.util.Comparator;

final class ParticipantComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // This raw Comparator casts both arguments, so anything other than a CallParticipant
        // throws ClassCastException.
        return compareParticipants((CallParticipant)o1, (CallParticipant)o2);
    }

    public int compareParticipants(CallParticipant lhs, CallParticipant rhs) {
        // the fixed invite row should be sorted to last
        if(lhs != ParticipantGridAdapter.inviteRow && rhs == ParticipantGridAdapter.inviteRow){
            return -1;
        }else if(lhs == ParticipantGridAdapter.inviteRow && rhs != ParticipantGridAdapter.inviteRow){
            return 1;
        }
        // Each pair of checks below decides only when exactly one side has the flag, and a tie
        // falls through to the next key. Example: for two non-current users where only one is
        // muted, the muted one sorts first.
        if(lhs.isCurrentUser() && !rhs.isCurrentUser()) {
            return -1;
        }
        if(!lhs.isCurrentUser() && rhs.isCurrentUser()) {
            return 1;
        }
        if(lhs.isMuted() && !rhs.isMuted()) {
            return -1;
        }
        if(!lhs.isMuted() && rhs.isMuted()) {
            return 1;
        }
        if(lhs.isScreenSharing() && !rhs.isScreenSharing()) {
            return -1;
        }
        if(!lhs.isScreenSharing() && rhs.isScreenSharing()) {
            return 1;
        }

        String name1 = lhs.getDisplayName();
        String name2 = rhs.getDisplayName();
        // A missing name sorts after a present name; two missing names count as equal.
        if(name1 == null || name2 == null) {
            return name1 == null ? (name2 == null ? 0 : 1) : -1;
        }
        return name1.compareTo(name2);
    }
}
