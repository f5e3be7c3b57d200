/*
 * Common type for path segments: a kind tag used for casting, plus optional override text.
 */
package com.belrazo.binder.element;

public interface PathSegment {

    enum SegmentType {
        moveTo, lineTo, curveToCubic, curveToQuadratic, arcTo, close
    }

    SegmentType getType();

    String getText();

}
