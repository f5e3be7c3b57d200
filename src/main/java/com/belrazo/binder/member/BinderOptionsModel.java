/*
 * Builds the binder options table on top of BinderInfoAdapter by adding rows after the base
 * sections. The constructor adds a push toggle to the extra rows section, then a share section and
 * an action section whose rows depend on binder type, ownership and manage rights. getCellView
 * styles each row by type, and a checkbox's IndexPath tag lets onCheckedChanged find the row
 * behind a toggle. isPushEnabled and setPushEnabled read and write the push row, and when the
 * constructor built none, reading gives true and writing does nothing.
 */
package com.belrazo.binder.member;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardPresenter;
import com.belrazo.binder.category.BinderInfoAdapter;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.widget.uitableview.model.TableCell;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.model.SectionHeaderView;
import com.belrazo.binder.widget.uitableview.view.SimpleTableCell;

import java.util.ArrayList;
import java.util.List;

public class BinderOptionsModel extends BinderInfoAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Null unless the constructor added the push row.
     */
    private TableCell pushRow;

    public BinderOptionsModel(BoardPresenter presenter, int binderType) {
        super(presenter, binderType);
        // The push row is added only with no presenter or an inactive session. Otherwise pushRow
        // stays null, so isPushEnabled reports true (notifications are on) and setPushEnabled
        // does nothing.
        if (presenter == null || !presenter.isActive()) {
            pushRow = new TableCell();
            pushRow.setAccessoryType(AccessoryType.NONE);
            pushRow.setTitle(R.string.Push_Notification);
            // row type 4: push notification toggle
            pushRow.setType(4);
            // If the base adapter made no extra rows section, one is created and appended after
            // the base sections; otherwise the push row joins the existing one.
            if (extraRows == null) {
                extraRows = new ArrayList<>();
                sections.add(extraRows);
            }
            // Index 0 puts the push toggle above any extra rows the base adapter added.
            extraRows.add(0, pushRow);
        }
        // The call order sets the section order: share comes before the binder actions.
        addShareSection(presenter, binderType);
        addBinderActionSection(presenter, binderType);
    }

    private void addShareSection(BoardPresenter presenter, int binderType) {
        // Binder type 2 with a presenter is required. A user who cannot manage the board still
        // sees the row, disabled and without a disclosure arrow.
        if (presenter != null && binderType == 2) {
            List<TableCell> sectionModel = new ArrayList<TableCell>();
            TableCell shareRow = new TableCell();
            shareRow.setTitle(R.string.Share);
            shareRow.setType(6);
            shareRow.setEnabled(presenter.canManageBoard());
            shareRow.setAccessoryType(
                    presenter.canManageBoard() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
            sectionModel.add(shareRow);
            sections.add(sectionModel);
        }
    }

    private void addBinderActionSection(BoardPresenter presenter, int binderType) {
        // With a null presenter no action section is added, so the table has no delete or leave
        // row.
        if (presenter != null) {
            List<TableCell> sectionModel = new ArrayList<TableCell>();
            if (binderType == 2) {
                TableCell duplicatebinderRow = new TableCell();
                duplicatebinderRow.setTitle(R.string.Duplicate_Binder);
                duplicatebinderRow.setType(7);
                duplicatebinderRow.setEnabled(presenter.canManageBoard());
                duplicatebinderRow.setAccessoryType(presenter.canManageBoard() ? AccessoryType.DISCLOSURE
                        : AccessoryType.NONE);
                sectionModel.add(duplicatebinderRow);
                TableCell deleteRow = new TableCell();
                // An owned binder offers delete, otherwise leave. Both use the same row type, so
                // the click handler must choose the action itself.
                if (presenter.isOwner()) {
                    deleteRow.setTitle(R.string.Delete_this_binder);
                } else {
                    deleteRow.setTitle(R.string.Leave_this_binder);
                }
                deleteRow.setType(8);
                sectionModel.add(deleteRow);
            } else {
                // Any binder type other than 2 gets one chat row of type 9, titled delete for the
                // owner and leave for others.
                TableCell deleteRow = new TableCell();
                if (presenter.isOwner()) {
                    deleteRow.setTitle(R.string.Delete_Chat);
                } else {
                    deleteRow.setTitle(R.string.Leave_Chat);
                }
                deleteRow.setType(9);
                sectionModel.add(deleteRow);

            }
            sections.add(sectionModel);
        }
    }


    @Override
    public SectionHeaderView getHeader(Context context, IndexPath indexPath) {
        // Every section gets a new default header; indexPath is not consulted.
        return new SectionHeaderView();
    }

    @Override
    public SimpleTableCell getCellView(Context context, IndexPath indexPath, TableCell model,
                                       SimpleTableCell cell) {
        SimpleTableCell cellView = super.getCellView(context, indexPath, model, cell);
        // The model's enabled flag is copied onto the view on every bind, so a disabled share or
        // duplicate row also looks disabled.
        cellView.setEnabled(model.isEnabled());
        boolean isBinder = false;
        switch (this.getCellType(indexPath)) {
            case 2:
                // The cover is drawn only when the model reports a change. A team binder without
                // an image path gets the team placeholder, and any other item gets the default
                // one.
                if (model.hasChanged()) {
                    Object object = model.getData();
                    if (object instanceof BoardItem) {
                        isBinder = ((BoardItem) object).isTeamBinder();
                    }
                    if (TextUtils.isEmpty(model.getImagePath())) {
                        cellView.setRightImage(isBinder ? R.drawable.home_team_thumb_image
                                : R.drawable.home_default_thumb_image);
                    } else {
                        // The right image view is made visible before loading, then ImageLoader
                        // fills it from the model's path.
                        cellView.getRightImageView().setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(cellView.getRightImageView(), model.getImagePath());
                    }
                }
                break;
            case 4:
            // Type 10 gets the same checkbox wiring, but onCheckedChanged ignores it, so its
            // toggles change nothing in this model.
            case 10: {
                // The IndexPath tag lets onCheckedChanged look up which row the checkbox belongs
                // to.
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                cellView.setChecked(model.isChecked());
            }
            break;
            case 8:
                // Type 8 is the binder delete or leave row, so its title is drawn in red.
                cellView.getTitleView().setTextColor(Color.RED);
                break;
        }
        return cellView;
    }


    public boolean isPushEnabled() {
        // With no push row this reports true, which saveChanges then passes on to setMuted.
        return pushRow != null ?  pushRow.isChecked() : true;
    }

    public void setPushEnabled(boolean enable) {
        if (pushRow != null) {
            pushRow.setChecked(enable);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag comes from getCellView; only type 4 changes state, and it keeps pushRow in step
        // with the checkbox.
        IndexPath idxPath = (IndexPath) buttonView.getTag();
        int type = getCellType(idxPath);
        switch (type) {
            case 4:
                setPushEnabled(isChecked);
                break;
        }
    }
}
