/*
 * Resolves BoardUserProfile by name or id, and PageAssets or BoardPageAssets by binder id.
 */
package com.belrazo.binder.board;

public interface EntityLookup {
    long getIdOf(PageAssets binderInfo);

    BoardUserProfile findByName(String name);

    BoardUserProfile findById(long id);

    PageAssets findItem(long binderId);

    BoardPageAssets findGroup(long binderId);
}
