package com.belrazo.binder.board;

/**
 * Resolves the URL of a file of a board or user (sendRequest(filename, path, context)), as
 * board caches, controllers and feed items do for the profiles and items they hand out.
 */
public interface SessionListener extends ResponseHandler {
}
