/*
 * Freehand stroke drawn as a highlighter, reporting the highlight tool type.
 */
package com.belrazo.binder.annotation;

import java.util.Hashtable;

public class HighlightAnnotation extends FreehandAnnotation {
    @Override
    public void restoreProperties(Hashtable<String, Object> props) {
        super.restoreProperties(props);

        // Opacity is forced to 127 of 255; colour and width come from the highlight keys, and a
        // missing key fails on unboxing.
        setOpacity(127);
        super.setColor((Integer) props.get("kBinderAnnotHighlightColorKey"));
        super.setStrokeWidth((float) (Integer) props.get("kBinderAnnotHighlightWeightKey"));
    }

    @Override
    public ToolType getType() {
        return ToolType.Highlight;
    }
}
