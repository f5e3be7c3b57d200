package com.belrazo.binder.widget;

import android.view.View;
import android.widget.CompoundButton;

/**
 * What the page detail panels report to the page screen. The callbacks that the page screens
 * leave out do nothing.
 */
public interface PageDetailPanelListener {
    void onAddClicked(View v);

    void onCopyClicked(View v);

    void onAddTodoClicked(View v);

    void onDeleteClicked(View v);

    void onCommentsClicked(View v);

    void onShareClicked(View v);

    void onCloseClicked(View v);

    void onEndClicked(View v);

    void onUndoClicked(View v);

    void onRedoClicked(View v);

    void onRotateClicked(View v);

    void onClearClicked(View v);

    void onRenameClicked(View v);

    void onPreviousClicked(View v);

    void onNextClicked(View v);

    void onSaveToBinderClicked(View v);

    void onColorSelected(int position, int color);

    void onFillColorSelected(int color);

    void onPanelClosed();

    boolean isPageReorderable();

    boolean isCommentEnabled();

    boolean isRenameEnabled();

    boolean isCopyEnabled();

    boolean isShareEnabled();

    void onConfirmDialogSettingChanged(boolean showConfirmDialog);

    void onMessageSettingChanged(boolean showMessage);

    default void onRecordClicked(View v) {
    }

    default void onTitleClicked(View v) {
    }

    default void onAnnotationDoneClicked(View v) {
    }

    default void onSelectedColorClicked(View v) {
    }

    default void onSelectedToolClicked(View v) {
    }

    default void onLaserPointCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    default void onColorSelected(int color) {
    }

    default void onToolSelected(int resId) {
    }

    default void onToolSettingsChanged(int resId, int size) {
    }

    default boolean shouldSkipAnnotationToolbar() {
        return false;
    }

    default void onAnnotationStarted() {
    }

    default void onAnnotationFinished() {
    }
}
