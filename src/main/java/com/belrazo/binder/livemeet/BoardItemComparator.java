package com.belrazo.binder.livemeet;

import java.util.Comparator;

/**
 * <p>
 * Class to compare two {@link com.belrazo.binder.board.CallParticipant} objects: the current user
 * comes first, then muted, then screen-sharing participants, then by display name.
 */

final class BoardItemComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        // Both arguments must be CallParticipant instances; anything else throws
        // ClassCastException.
        return compareItems((com.belrazo.binder.board.CallParticipant)lhs, (com.belrazo.binder.board.CallParticipant)rhs);
    }

    /**
     * Compares two {@link com.belrazo.binder.board.CallParticipant} objects.
     * <p>
     * Returns a negative value if the first item comes before the second, a positive value if the
     * first item follows the second, and 0 if they are equal or a display name is missing.
     */
    public int compareItems(com.belrazo.binder.board.CallParticipant lhsData, com.belrazo.binder.board.CallParticipant rhsData) {
        // Placeholder only; every branch below assigns rtn before it is returned.
        int rtn = -1;

        // Priority order is current user, then muted, then screen sharing, then name; a later key
        // is consulted only when all earlier keys tie.
        if (lhsData.isCurrentUser() && !rhsData.isCurrentUser()) {
            rtn = -1;
        } else if (!lhsData.isCurrentUser() && rhsData.isCurrentUser()){
            rtn = 1;
        } else {
            if (lhsData.isMuted() && !rhsData.isMuted()) {
                rtn = -1;
            } else if (!lhsData.isMuted() && rhsData.isMuted()) {
                rtn = 1;
            } else {
                if (lhsData.isScreenSharing() && !rhsData.isScreenSharing()) {
                    rtn = -1;
                } else if (!lhsData.isScreenSharing() && rhsData.isScreenSharing()) {
                    rtn = 1;
                } else {
                    String lhsString = lhsData.getDisplayName();
                    String rhsString = rhsData.getDisplayName();
                    // A missing name on either side counts as equal, so items without names keep
                    // no defined order among named ones.
                    if (lhsString == null || rhsString == null) {
                        rtn = 0;
                    } else {
                        // Plain String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
                        rtn = lhsString.compareTo(rhsString);
                    }
                }
            }
        }

        return rtn;
    }

}
