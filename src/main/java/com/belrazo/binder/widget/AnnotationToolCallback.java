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

    default boolean isCopyToEnabled() {
        return false;
    }

    default boolean isDeleteEnabled() {
        return false;
    }

    default boolean isRotateEnabled() {
        return false;
    }

    default boolean isTodoEnabled() {
        return false;
    }

    default boolean isAddPageEnabled() {
        return false;
    }

    /** Whether the page takes annotation strokes. */
    default void setEditable(boolean editable) {
    }

    /** Shows or hides the annotation tools outside the panel. */
    default void setVisible(boolean visible) {
    }
}
