package com.belrazo.binder.board;

import java.util.Comparator;

/**
 * Orders categories: the category of boards without one (id 0) first, the rest by name, ignoring
 * case.
 */
class CategoryComparator implements Comparator<Category> {
    @Override
    public int compare(Category c1, Category c2) {
        if (c1.isEmpty() != c2.isEmpty()) {
            return c1.isEmpty() ? -1 : 1;
        }
        return BoardNameComparator.compareNames(c1.getName(), c2.getName());
    }
}
