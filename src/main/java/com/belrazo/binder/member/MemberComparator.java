/*
 * Orders BoardUserProfile entries for the member list. The invite sentinel from MemberListAdapter
 * always sorts last. Among the rest, the board owner comes first, then the current user, then
 * everyone else by case-insensitive full name.
 */
package com.belrazo.binder.member;

import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.BinderTypes.BoardAccessLevel;

import java.util.Comparator;

/**
 * A raw Comparator, so compare casts both arguments and throws ClassCastException for anything
 * that is not a BoardUserProfile.
 */
class MemberComparator implements Comparator {

    final MemberListAdapter adapter;

    MemberComparator(MemberListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareMembers(((BoardUserProfile) obj1), ((BoardUserProfile) obj2));
    }


    public int compareMembers(BoardUserProfile member1, BoardUserProfile member2) {
        int result = 1;
        // special handle 'Invite': it always sorts last
        if (member1 == MemberListAdapter.inviteItem && member2 != MemberListAdapter.inviteItem) {
            result = 1;
        } else if (member1 != MemberListAdapter.inviteItem && member2 == MemberListAdapter.inviteItem) {
            result = -1;
        } else {
            // 1. binder owner before other members
            // 2. the current user before the rest
            // 3. sort by name
            boolean compareName = false;
            BoardAccessLevel rl1 = member1.getBoardAccessLevel();
            BoardAccessLevel rl2 = member2.getBoardAccessLevel();

            // Ownership is checked before the current user. For example, an owner who is not the
            // current user still sorts before the current user.
            if (rl1 == BoardAccessLevel.BOARD_OWNER && rl2 != BoardAccessLevel.BOARD_OWNER) {
                result = -1;
            } else if (rl1 != BoardAccessLevel.BOARD_OWNER && rl2 == BoardAccessLevel.BOARD_OWNER) {
                result = 1;
            } else if (member1.isCurrentUser() && !member2.isCurrentUser()) {
                result = -1;
            } else if (!member1.isCurrentUser() && member2.isCurrentUser()) {
                result = 1;
            } else {
                compareName = true;
            }

            // start to compare name
            if (compareName) {
                // Reached when both are owners, neither is, or both share the same current-user
                // flag. For example, alice against Bob is negative, so alice comes first, and
                // names equal apart from case return 0 and keep their order because
                // Collections.sort is stable.
                result = member1.getFullName().compareToIgnoreCase(
                        member2.getFullName());
            }
        }

        return result;

    }
}
