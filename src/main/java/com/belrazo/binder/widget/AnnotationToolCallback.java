package com.belrazo.binder.widget;

import android.view.View;

/**
 * What the annotation tool panel asks of the page being annotated.
 */
public interface AnnotationToolCallback {
    void selectAnnotationTool(int resId);

    void stopAnnotation();

    void onToolToggled(View anchor, boolean required);

    boolean isWebPage();

    void editWebPage();

    default boolean canUndo() {
        return false;
    }

    default boolean canRedo() {
        return false;
    }

    default boolean isAnnotating() {
        return false;
    }

    default boolean isEraserActive() {
        return false;
    }

    default boolean isHighlighting() {
        return false;
    }

    /** Whether the page takes annotation strokes. */
    default void setEditable(boolean editable) {
    }

    /** Shows or hides the annotation tools outside the panel. */
    default void setVisible(boolean visible) {
    }
}
