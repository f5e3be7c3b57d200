package com.belrazo.binder.resource;

import java.util.Comparator;

/**
 * Last access time of one cached resource, for evicting the oldest first.
 */
class ResourceOrderEntry {
    private final long time;
    private final String hash;

    ResourceOrderEntry(long time, String hash) {
        this.time = time;
        this.hash = hash;
    }

    long getTime() {
        return time;
    }

    String getHash() {
        return hash;
    }

    /** Oldest access first. */
    static class AgeComparator implements Comparator<ResourceOrderEntry> {
        @Override
        public int compare(ResourceOrderEntry a, ResourceOrderEntry b) {
            return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
        }
    }
}
