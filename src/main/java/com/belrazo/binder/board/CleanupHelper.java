/*
 * Only writes a debug log entry when cleanup is called; it keeps no other state.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.util.TagLogger;

public class CleanupHelper {
    private final static TagLogger LOG = TagLogger.forClass(CleanupHelper.class);

    public void cleanup() {
        LOG.debug("cleanup");
    }
}
