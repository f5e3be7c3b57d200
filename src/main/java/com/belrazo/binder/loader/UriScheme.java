package com.belrazo.binder.loader;

/**
 * Uri scheme of a local image or media path, as the image loader and the players take it.
 */
public enum UriScheme {
    FILE("file");

    private final String prefix;

    UriScheme(String scheme) {
        this.prefix = scheme + "://";
    }

    /** The path as a uri of this scheme, e.g. "/a/b.png" gives "file:///a/b.png"; one already so is kept. */
    public String wrap(String path) {
        if (path == null) {
            return null;
        }
        return path.startsWith(prefix) ? path : prefix + path;
    }

    public String toUri(String path) {
        return wrap(path);
    }

}
