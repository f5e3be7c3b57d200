/*
 * Adds comment, record, share and overflow buttons to the inherited page-detail control panel and
 * routes their clicks to the inherited panelListener. The overflow button opens a popup of to-do,
 * rotate, copy, delete and add-page buttons whose visibility is read from the inherited callback
 * when the popup is built. Choosing an item notifies the listener and drops the popup, so the next
 * opening rebuilds it. Ids this class does not handle fall through to the base class, and the hide
 * and show overrides extend the base panel's visibility to these buttons.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.R;

public class PageDetailActionPanel extends PageDetailControlPanel {

    private ImageButton recordButton;
    private ImageButton commentsButton;
    private ImageButton shareButton;
    private ImageButton moreButton;

    private View commentsContainer;
    private TextView commentsCount;

    /**
     * Cached overflow popup: null until first shown, and null again after a menu item dismisses
     * it.
     */
    PopupWindow moreMenu;

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the comments button is optional in the layout; record, share and more are used
        // without a null check, so the inflated layout must contain them.
        commentsButton = (ImageButton) super.findViewById(R.id.page_comments);

        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }
        commentsCount = (TextView) super.findViewById(R.id.page_comments_count);
        commentsContainer = super.findViewById(R.id.page_detail_comments_container);

        recordButton = (ImageButton) super.findViewById(R.id.page_record);
        recordButton.setOnClickListener(this);

        shareButton = (ImageButton) super.findViewById(R.id.page_share);
        shareButton.setOnClickListener(this);

        moreButton = (ImageButton) super.findViewById(R.id.page_more);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Popup items arrive here too, because showMoreMenu registers this panel as their click
        // listener; a tap on the rotate item reaches onRotateClicked.
        int id = view.getId();
        // Each handler calls the listener method for its id, e.g. the comments id reaches
        // onCommentsClicked.
        if (id == R.id.page_comments) {
            onCommentsClicked(view);
        } else if (id == R.id.page_share) {
            onShareClicked(view);
        } else if (id == R.id.page_record) {
            onRecordClicked(view);
        } else if (id == R.id.page_more) {
            showMoreMenu(view);
        } else if (id == R.id.more_todo) {
            onAddTodoClicked(view);
        } else if (id == R.id.more_rotate) {
            onRotateClicked(view);
        } else if (id == R.id.more_delete) {
            onDeleteClicked(view);
        } else if (id == R.id.more_copyto) {
            onCopyClicked(view);
        } else if (id == R.id.more_add_page) {
            onAddClicked(view);
        } else {
            // Any other id, such as the base panel's own controls, is left to
            // PageDetailControlPanel.
            super.onClick(view);
        }
    }

    private void onAddClicked(View view) {
        if (panelListener != null) {
            panelListener.onAddClicked(view);
        }
        // Dismissing and nulling the popup forces showMoreMenu to rebuild it, which reads the
        // enabled flags from callback again; the same pattern ends each menu handler below.
        if(moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
            moreMenu = null;
        }
    }

    private void onCopyClicked(View view) {
        if(panelListener != null) {
            panelListener.onCopyClicked(view);
        }
        if(moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
            moreMenu = null;
        }
    }
    private void onDeleteClicked(View view) {
        if (panelListener != null) {
            panelListener.onDeleteClicked(view);
        }
        if(moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
            moreMenu = null;
        }
    }
    private void onRotateClicked(View view) {
        if (panelListener != null) {
            panelListener.onRotateClicked(view);
        }
        if(moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
            moreMenu = null;
        }
    }

    private void onAddTodoClicked(View view) {
        if(panelListener != null) {
            panelListener.onAddTodoClicked(view);
        }
        if(moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
            moreMenu = null;
        }
    }

    private void showMoreMenu(View view) {
        // Does nothing until a callback is set, since item visibility depends on it.
        if (callback != null) {
            // Built once and reused while it exists; flags read here stay fixed until a menu
            // action clears moreMenu.
            if(moreMenu == null) {
                View content = View.inflate(getContext(), R.layout.page_detail_more_buttons, null);
                ImageButton btn = (ImageButton) content.findViewById(R.id.more_todo);
                btn.setOnClickListener(this);
                // Disabled items use GONE, so they take no space in the popup.
                btn.setVisibility(callback.isTodoEnabled() ? View.VISIBLE : View.GONE);

                btn = (ImageButton) content.findViewById(R.id.more_rotate);
                btn.setOnClickListener(this);
                btn.setVisibility(callback.isRotateEnabled() ? View.VISIBLE : View.GONE);

                btn = (ImageButton) content.findViewById(R.id.more_copyto);
                btn.setOnClickListener(this);
                btn.setVisibility(callback.isCopyToEnabled() ? View.VISIBLE : View.GONE);

                btn = (ImageButton) content.findViewById(R.id.more_delete);
                btn.setOnClickListener(this);
                btn.setVisibility(callback.isDeleteEnabled() ? View.VISIBLE : View.GONE);

                btn = (ImageButton) content.findViewById(R.id.more_add_page);
                btn.setOnClickListener(this);
                btn.setVisibility(callback.isAddPageEnabled() ? View.VISIBLE : View.GONE);

                moreMenu = createStrokePopup(content, new MoreMenuPopupListener(this));
            }

            hidePanels();
            int[] moreButtonXY = new int[2];
            view.getLocationOnScreen(moreButtonXY);
            int margin = view.getResources().getDimensionPixelSize(R.dimen.page_detail_button_margin);

            // Right-aligns the popup with the button and lifts it by the margin: a button at
            // screen x 600, 80 wide, with a popup width of 300 places the popup at x 380.
            moreMenu.showAtLocation(view, Gravity.NO_GRAVITY, moreButtonXY[0] + view.getWidth() - moreMenu.getWidth(), moreButtonXY[1] - margin);
        }
    }

    @Override
    public void setPanelHidden() {
        // The base hides its own controls; these buttons are hidden too, each null-checked for
        // calls made before inflation finishes.
        super.setPanelHidden();
        
        if (commentsContainer != null)
            commentsContainer.setVisibility(View.GONE);
        if (recordButton != null)
            recordButton.setVisibility(View.GONE);
        if (shareButton != null)
            shareButton.setVisibility(View.GONE);
        if (moreButton != null)
            moreButton.setVisibility(View.GONE);
    }

    @Override
    public void setPanelShown() {
        super.setPanelShown();
        
        if (commentsContainer != null)
            commentsContainer.setVisibility(View.VISIBLE);
        if (recordButton != null)
            recordButton.setVisibility(View.VISIBLE);
        if (shareButton != null)
            shareButton.setVisibility(View.VISIBLE);
        if (moreButton != null)
            moreButton.setVisibility(View.VISIBLE);
    }

    private void onRecordClicked(View view) {
        // Removes queued messages whose what value is 1 from the inherited handler before the
        // listener is told.
        handler.removeMessages(1);

        if (panelListener != null) {
            panelListener.onRecordClicked(view);
        }
    }

    private void onShareClicked(View view) {
        if (panelListener != null) {
            panelListener.onShareClicked(view);
        }
    }

    private void onCommentsClicked(View view) {
        handleVisibility(false);

        collapseThumbnails();

        if (panelListener != null) {
            panelListener.onCommentsClicked(view);
        }
    }

    public void setCommentsCount(int count) {
        if (commentsCount != null) {
            // A count of 0 hides the badge; any other value, negative included, is shown as its
            // decimal text.
            if (count == 0) {
                commentsCount.setVisibility(GONE);
            } else {
                commentsCount.setVisibility(VISIBLE);
                commentsCount.setText(String.valueOf(count));
            }
        }
    }

    /**
     * These setters hold only until the next setPanelShown or setPanelHidden, which sets every
     * button the same way.
     */
    public void setShareVisible(boolean visible) {
        if (shareButton != null)
            shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRecordVisible(boolean visible) {
        if (recordButton != null)
            recordButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setMoreVisible(boolean visible) {
        if (moreButton != null)
            moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
