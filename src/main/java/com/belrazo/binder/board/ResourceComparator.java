/*
 * Orders ResourceItem objects oldest-modified first through compareByTime; a null first item
 * always sorts first, returning -1 even against another null.
 */
package com.belrazo.binder.board;

import java.util.Comparator;

class ResourceComparator implements Comparator
{
    public int compare(Object first, Object second) {
        return this.compareResources((ResourceItem)first, (ResourceItem)second);
    }

    public int compareResources(ResourceItem first, ResourceItem second) {
        return first == null?-1:first.compareByTime(second);
    }
}
