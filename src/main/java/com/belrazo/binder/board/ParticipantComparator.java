/*
 * Orders ParticipantGroup objects by display name through compareByName, casting both arguments,
 * with a null first argument ranked first.
 */
package com.belrazo.binder.board;

import java.util.Comparator;

class ParticipantComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        return compareParticipants((ParticipantGroup) arg0, (ParticipantGroup) arg1);
    }

    public int compareParticipants(ParticipantGroup s1, ParticipantGroup s2) {
        return s1 == null ? -1 : s1.compareByName(s2);
    }
}
