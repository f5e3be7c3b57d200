/*
 * A path segment with no coordinates that ends the current subpath and is written as Z.
 */
package com.belrazo.binder.element;

public class CloseSegment implements PathSegment {

    @Override
    public SegmentType getType() {
        return SegmentType.close;
    }

    @Override
    public String getText() {
        return "Z";
    }
}
