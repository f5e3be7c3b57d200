package com.belrazo.binder.model;

/**
 * A transfer's target that takes part in its HTTP request: whether the session cookie goes with
 * it, and the address it was sent to.
 */
public interface RequestTarget {
    boolean needsCookie();

    void setUrl(String url);
}
