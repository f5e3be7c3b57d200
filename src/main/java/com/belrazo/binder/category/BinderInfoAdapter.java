/*
 * Supplies a grouped table of binder settings rows. The first section holds title and cover rows
 * for an owner in mode 1 or 2, plus an email row when branding enables it. Mode 2 adds a second
 * section holding a category row. The constructor builds sections only when the presenter is null
 * or its session is initialized; otherwise the table has zero sections. The table widget asks
 * getSectionCount and getRowCount for the shape, getCell for each TableCell and getCellView to
 * bind it. Text typed into the title cell flows back into titleRow, and callers push category and
 * cover values in through setSubtitle and setCover.
 */
package com.belrazo.binder.category;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardPresenter;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.widget.uitableview.adapter.TableAdapter;
import com.belrazo.binder.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.model.TableCell;
import com.belrazo.binder.widget.uitableview.model.TableHeader;
import com.belrazo.binder.widget.uitableview.view.SimpleTableCell;
import com.belrazo.binder.widget.uitableview.view.TableHeaderView;

import java.util.ArrayList;
import java.util.List;

public class BinderInfoAdapter extends TableAdapter<SimpleTableCell> {
    /**
     * Package-visible, and stays null unless the owner branch built it, which getBinderTitle and
     * setBinderTitle both check.
     */
    TableCell titleRow;
    private TableCell subtitleRow;
    private TableCell emailRow;
    private TableCell coverRow;

    /**
     * The outer index is the IndexPath section, and each inner list holds that section's rows in
     * display order.
     */
    protected List<List<TableCell>> sections = new ArrayList<List<TableCell>>();
    protected List<TableCell> infoRows;
    protected List<TableCell> extraRows;
    /**
     * Only 1 and 2 change anything: both add title and cover rows for owners, and 2 also adds the
     * category section.
     */
    private int mode;

    public BinderInfoAdapter(BoardPresenter binderPresenter, int mode) {
        this.mode = mode;
        // Same guard as buildSections, and checkMode runs only inside it, so when the category
        // section exists it always sits at index 1 after the info section.
        if (binderPresenter == null || binderPresenter.getSession().isInitialized()) {
            buildSections(binderPresenter);
            checkMode();
        }
    }

    private void buildSections(BoardPresenter binderPresenter) {
        if (binderPresenter == null || binderPresenter.getSession().isInitialized()) {
            infoRows = new ArrayList<TableCell>();
            // A null presenter still gets a section, but only the email row can appear in it; with
            // no email row, section 0 is an empty list.
            if (binderPresenter != null && binderPresenter.isOwner()) {
                switch (mode) {
                case 1:
                case 2:
                    titleRow = new TableCell();
                    titleRow.setType(1);
                    titleRow.setAccessoryType(AccessoryType.NONE);
                    titleRow.setTitle(ApplicationDelegate
                            .getString(binderPresenter.getBoard().isArchived() ? R.string.Team_Name
                                    : R.string.Topic));
                    infoRows.add(titleRow);
                    coverRow = new TableCell();
                    coverRow.setType(2);
                    coverRow.setTitleRes(R.string.Cover_Image);
                    infoRows.add(coverRow);
                    break;
                default:
                    break;
                }

            }
            if (BrandingConfig.getInstance().showBinderEmailAddress()) {
                emailRow = new TableCell();
                emailRow.setType(11);
                emailRow.setTitleRes(R.string.Binder_Email_Address);
                infoRows.add(emailRow);
            }

            // Added even when empty, so once built, section 0 exists; getCellType and getRowAt
            // then treat an empty list as having no cell.
            sections.add(infoRows);
        }
    }

    private void checkMode() {
        switch (mode) {
        case 2:
            // the binder's category, which a tap on the row lets the user pick
            subtitleRow = new TableCell();
            subtitleRow.setType(3);
            subtitleRow.setTitleRes(R.string.Categories);
            subtitleRow.setAccessoryType(AccessoryType.DISCLOSURE);
            extraRows = new ArrayList<TableCell>();
            extraRows.add(subtitleRow);
            sections.add(extraRows);
            break;
        default:
            break;
        }
    }

    // Gets the title of the Binder from the TableAdapter.
    public String getBinderTitle() {
        // Empty string when no title row exists, for example for non-owners or for modes other
        // than 1 and 2.
        return (titleRow == null) ? "" : titleRow.getSubtitle();
    }

    public void setBinderTitle(String s) {
        if (titleRow != null) {
            titleRow.setSubtitle(s);
        }
    }

    @Override
    public int getCellType(IndexPath indexPath) {
        // Null paths and section headers map to -1, which falls into the default branch of
        // getCellView's switch.
        if ((null == indexPath) || indexPath.isSectionHeader()) {
            return -1;
        }
        int sectionIndex = indexPath.getSection();
        int rowIndex = indexPath.getRow();
        List<TableCell> section = sections.get(sectionIndex);
        if (null == section || section.isEmpty()) {
            return -1;
        }

        // Returns the type set at build time: 1 title, 2 cover, 3 category, 11 email.
        return section.get(rowIndex).getType();
    }

    private TableCell getRowAt(IndexPath indexPath) {
        if ((null == indexPath) || indexPath.isSectionHeader()) {
            return null;
        }
        int sectionIndex = indexPath.getSection();
        int rowIndex = indexPath.getRow();
        List<TableCell> section = sections.get(sectionIndex);
        if (null == section || section.isEmpty()) {
            return null;
        }

        return section.get(rowIndex);
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getRowCount(int section) {
        List<TableCell> sectionRow = sections.get(section);
        if (null == sectionRow) {
            return 0;
        }
        return sectionRow.size();
    }

    @Override
    public TableHeader getHeader(Context context, IndexPath indexPath) {
        // A new header with no fields set is returned for every section.
        TableHeader header = new TableHeader();

        if (indexPath.getSection() == 0) {
        }
        return header;
    }

    @Override
    public TableCell getCell(Context context, IndexPath indexPath) {
        return getRowAt(indexPath);
    }

    @Override
    public TableHeaderView getHeaderView(Context context, IndexPath indexPath, TableHeader header,
                                 TableHeaderView recycleView) {
        if (null == recycleView) {
            recycleView = new TableHeaderView(context, indexPath);
        }
        recycleView.setTitle(header.getTitle());
        return recycleView;
    }

    @Override
    public SimpleTableCell getCellView(Context context, IndexPath indexPath,
                             TableCell row, SimpleTableCell recycleView) {
        // Read up front; it picks the type-specific step that runs after the shared fields are
        // bound.
        int cellType = getCellType(indexPath);
        if (null == recycleView) {
            recycleView = new SimpleTableCell(context, indexPath);
        }
        // A nonzero title resource takes precedence over the plain title string; the cover,
        // category and email rows are built with setTitleRes.
        int res = row.getTitleRes();
        // Shared fields are rebound only when the row reports a change; otherwise the recycled
        // view keeps whatever those fields last showed.
        if (row.hasChanged()) {
            if (res != 0) {
                recycleView.setTitle(res);
            } else {
                recycleView.setTitle(row.getTitle());
            }
            recycleView.setSubtitle2(row.getSubtitle2());
            // With no image URL the right image is cleared; with one, the row's data decides the
            // archived flag given to ImageLoader, and setCover is what stores a BoardItem there.
            if (TextUtils.isEmpty(row.getImageUrl())) {
                recycleView.setRightImage(0);
            } else {
                Object object = row.getData();
                boolean isArchived = false;
                if (object instanceof BoardItem) {
                    isArchived = ((BoardItem) object).isArchived();
                }
                recycleView.getRightImageView().setVisibility(View.VISIBLE);
                ImageLoader.displayImage(recycleView.getRightImageView(), row.getImageUrl(),
                        isArchived);
            }
        }

        switch (cellType) {
        case 1:
            // Type 1 shows the title in an editable field, and every text change writes the whole
            // text back through setBinderTitle, so getBinderTitle returns what the user typed.
            recycleView.setEditableSubtitle(row.getSubtitle());
            recycleView.getEditableSubtitleView().addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            setBinderTitle(s.toString());
                        }
                    });
            break;
        case 3:
            // Type 3 reads subtitleRow directly, which in mode 2 is the same object as row.
            recycleView.setSubtitle(subtitleRow.getSubtitle());
            break;
        default:
            break;
        }
        recycleView.setAccessory(row.getAccessory());
        return recycleView;
    }

    /**
     * Sets the category text shown on the type 3 row; it has no effect outside mode 2, where
     * subtitleRow is null.
     */
    public void setSubtitle(String s) {
        if (subtitleRow != null)
            subtitleRow.setSubtitle(s);
    }

    /**
     * No effect unless the cover row exists; the stored BoardItem drives the archived flag in
     * getCellView.
     */
    public void setCover(BoardItem content, String coverUrl) {
        if (coverRow != null) {
            coverRow.setData(content);
            coverRow.setImageUrl(coverUrl);
        }
    }
}
