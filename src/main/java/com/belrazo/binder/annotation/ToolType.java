/*
 * Lists the tools and shape kinds the annotation code switches between; TextAnnotation reports
 * Text, and UndoManager flags re-created nodes as erased while the eraser is selected.
 */
package com.belrazo.binder.annotation;

public enum ToolType {
    None,
    Select,

    Write,
    Points,

    Line,
    Rect,
    FilledRect,
    RoundRect,
    FilledRoundRect,
    Ellipse,
    FilledEllipse,

    ArrowLine,      // single direction arrow line
    DBArrowLine,     // double direction arrow line

    Highlight,
    Text,
    Image,
    Signature,
    VoiceTag,
    TextTag,
    AudioBubble,
    Eraser,
    Cut,
    LaserPointer,
    UserPointer,

    GroupType,
}
