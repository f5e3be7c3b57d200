package com.belrazo.binder.activity;

/**
 * The back key as a fragment of a stack activity may take it.
 */
public class BackPressHelper {

    /** A fragment that may consume the back key before its activity pops or finishes. */
    public interface BackHandler extends BaseStackActivity.BackHandler {
    }

    private BackPressHelper() {
    }
}
