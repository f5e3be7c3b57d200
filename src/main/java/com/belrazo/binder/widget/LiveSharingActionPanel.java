/*
 * Adds snap, shared-screen snap, add-page and delete-page buttons to the page detail control panel
 * it extends. onFinishInflate finds these buttons and routes their clicks to onClick, which
 * forwards them to an OnActionListener and hands other ids to the superclass. The presenterMode
 * and restrictedMode flags decide, through updateButtons, which buttons are visible. showPanels
 * asks the meet model whether thumbnails may show. A ViewSwitcher on the right changes its
 * displayed child as the snap and annotation buttons change.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.board.LiveSessionController;

public class LiveSharingActionPanel extends PageDetailControlPanel {
    private ImageButton snapButton;
    private ImageButton dsSnapButton;
    private ImageButton addButton;
    private ImageButton deleteButton;

    /**
     * setSnapVisible selects child 1 and setAnnotationButtonVisible selects child 0, so whichever
     * of them runs last decides what shows.
     */
    private ViewSwitcher rightSwitcher;

    /** What the live sharing buttons do: snap the shared screen, add or delete a page. */
    public interface OnActionListener {
        void onSnapClicked(View v);

        void onAddPageClicked(View v);

        void onDeletePageClicked(View v);
    }

    private OnActionListener actionListener;
    /**
     * Read only by updateButtons; restrictedMode hides add and delete even for a presenter.
     */
    private boolean presenterMode;
    private boolean restrictedMode;
    /**
     * Stored and reported by isVoiceVisible; nothing in this class acts on it.
     */
    private boolean voiceVisible;

    public LiveSharingActionPanel(Context context) {
        super(context);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveSharingActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isAutoHideEnabled() {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        // the result of this lookup is not used
        this.findViewById(R.id.MX_PageDetail_Secondary1);
        super.onFinishInflate();
        // These lookups follow super.onFinishInflate; the four buttons must be in the inflated
        // layout, as each gets a click listener without a null check.
        rightSwitcher = (ViewSwitcher) this.findViewById(R.id.vs_right);
        snapButton = (ImageButton) this.findViewById(R.id.page_snap);
        snapButton.setOnClickListener(this);
        dsSnapButton = (ImageButton) this.findViewById(R.id.ds_page_snap);
        dsSnapButton.setOnClickListener(this);
        addButton = (ImageButton) this.findViewById(R.id.detail_page_add);
        addButton.setOnClickListener(this);

        deleteButton = (ImageButton) this.findViewById(R.id.detail_page_delete);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Attendees cannot see page thumbnails.
     */
    @Override
    protected void showPanels() {
        super.showPanels();
        LiveSessionController meetModel = MeetManager.getMeetModel();
        // With no meet model the thumbnails are hidden, just as for an attendee.
        if (meetModel == null) {
            super.setThumbnailsVisible(false);
            return;
        }

        if (meetModel.isAttendee()) {
            super.setThumbnailsVisible(false);
        } else {
            super.setThumbnailsVisible(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.detail_page_add) {
            onAddPageClicked(view);
        } else if (id == R.id.page_snap) {
            // Both snap buttons make the same onSnapClicked call; the listener can tell them apart
            // by the view passed in.
            onSnapClicked(view);
        } else if (id == R.id.ds_page_snap) {
            onSnapClicked(view);
        } else if (id == R.id.detail_page_delete) {
            onDeletePageClicked(view);
        } else {
            // Ids not handled here are left to the superclass's click handling.
            super.onClick(view);
        }
    }

    private void onSnapClicked(View v) {
        if (actionListener != null) {
            actionListener.onSnapClicked(v);
        }
    }

    private void onAddPageClicked(View v) {
        // The panels are hidden before the listener runs, even when no listener is set.
        hidePanels();
        if (actionListener != null) {
            actionListener.onAddPageClicked(v);
        }
    }

    private void onDeletePageClicked(View v) {
        if (actionListener != null) {
            actionListener.onDeletePageClicked(v);
        }
    }

    /**
     * Sets one button directly; a later mode setter runs updateButtons, which resets add, delete
     * and snap to the mode rules.
     */
    public void setAddVisible(boolean visible) {
        if (addButton != null) {
            addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSnapVisible(boolean visible) {
        if (snapButton != null) {
            snapButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Only showing switches the right side; hiding the snap button leaves the switcher where
        // it is.
        if (rightSwitcher != null && visible) {
            rightSwitcher.setDisplayedChild(1);
        }
    }

    public void setDeleteVisible(boolean visible) {
        if (deleteButton != null) {
            deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setAnnotationButtonVisible(boolean visible) {
        super.setAnnotationButtonVisible(visible);
        if (snapButton != null) {
            // The snap button is hidden here whatever visible is; setSnapVisible is what
            // shows it.
            snapButton.setVisibility(View.GONE);
        }
        // Child 0 is shown only when the annotation button becomes visible and no annotation is in
        // progress.
        if (rightSwitcher != null && visible && !isAnnotating()) {
            rightSwitcher.setDisplayedChild(0);
        }
    }

    public void setActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /** The presenter gets the snap, add and delete buttons. */
    public void setPresenterMode(boolean presenter) {
        presenterMode = presenter;
        updateButtons();
    }

    /** A viewer only watches: no page buttons. */
    public void setViewerMode(boolean viewer) {
        // Passing false leaves presenterMode as it was and only reapplies the button rules.
        if (viewer) {
            presenterMode = false;
        }
        updateButtons();
    }

    /** A restricted presenter may not add or delete pages. */
    public void setRestrictedMode(boolean restricted) {
        restrictedMode = restricted;
        updateButtons();
    }

    public void setAnnotationEnabled(boolean enabled) {
        setAnnotationButtonVisible(enabled);
    }

    public void setVoiceVisible(boolean visible) {
        voiceVisible = visible;
    }

    public boolean isVoiceVisible() {
        return voiceVisible;
    }

    public void hideAnnotationBar() {
        finishAnnotation();
    }

    public boolean isAnnotationBarShown() {
        return isButtonGroupVisible();
    }

    /** Whether the page thumbnails are shown. */
    public boolean isExpanded() {
        // A missing thumbnail list counts as not expanded.
        return getPageThumbListView() != null && getPageThumbListView().getVisibility() == View.VISIBLE;
    }

    public void collapse() {
        collapseThumbnails();
    }

    private void updateButtons() {
        // Example: presenter and restricted gives visible snap buttons with add and delete gone;
        // without presenter all four are gone, whatever restrictedMode holds.
        int snap = presenterMode ? View.VISIBLE : View.GONE;
        int edit = presenterMode && !restrictedMode ? View.VISIBLE : View.GONE;
        if (snapButton != null) {
            snapButton.setVisibility(snap);
        }
        if (dsSnapButton != null) {
            dsSnapButton.setVisibility(snap);
        }
        if (addButton != null) {
            addButton.setVisibility(edit);
        }
        if (deleteButton != null) {
            deleteButton.setVisibility(edit);
        }
    }
}
