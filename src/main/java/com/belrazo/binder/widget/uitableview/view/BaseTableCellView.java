/*
 * Abstract base for table-style row views: the constructor inflates the subclass layout into this
 * LinearLayout, then calls initViews so subclasses can find their child views. The border, default
 * and pressed line colours are read from resources once and kept in static fields shared by every
 * instance. updateBackground picks a rounded drawable from the cell's IndexPath. setIndexPath
 * alone does not redraw; the background changes only when updateBackground or refreshBackground
 * runs.
 */
package com.belrazo.binder.widget.uitableview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.uitableview.listener.CellEventListener;
import com.belrazo.binder.widget.uitableview.model.IndexPath;

public abstract class BaseTableCellView extends LinearLayout {
    public static int[] pressedColors;
    public static int[] defaultColors;
    protected static int borderColor;
    protected IndexPath indexPath;
    protected CellEventListener internalAccessoryListener;

    static {
        // Integer.MIN_VALUE marks the shared colours as not yet loaded; the first constructor to
        // run replaces it.
        BaseTableCellView.borderColor = Integer.MIN_VALUE;
    }

    public BaseTableCellView(final Context context, final IndexPath indexPath) {
        super(context);
        this.indexPath = indexPath;
        if (BaseTableCellView.borderColor == Integer.MIN_VALUE) {
            BaseTableCellView.borderColor = this.getColorValue(R.color.cell_border);
            defaultColors = new int[]{
                    this.getResources().getColor(R.color.base_start_color_line_default),
                    this.getResources().getColor(R.color.base_end_color_line_default)};
            pressedColors = new int[]{
                    this.getResources().getColor(R.color.base_start_color_line_pressed),
                    this.getResources().getColor(R.color.base_end_color_line_pressed)};

        }
        final LayoutInflater systemService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (systemService != null) {
            // Inflating with this cell as the root attaches the layout's views as its children,
            // which initViews then looks up by id.
            systemService.inflate(this.getLayoutId(), this);
        }
        // initViews runs inside this constructor, before subclass constructors continue, so
        // subclass fields it assigns must not have explicit initializers, or those initializers
        // would overwrite the values.
        this.initViews();
    }

    public void refreshBackground() {
        this.updateBackground(SimpleTableCell.defaultColors, SimpleTableCell.pressedColors);
    }

    // Picks the rounded background matching the cell's position within its section.
    public void updateBackground(final int[] colors, final int[] topColors) {
        Drawable drawable;
        // A single-row section is checked first, so a row that is both first and last gets
        // input_single rather than a top or bottom shape.
        if (this.indexPath.getRowCount() == 1) {
            drawable = this.getResources().getDrawable(R.drawable.input_single);
        }else if (this.indexPath.isFirstRow()) {
            // Only topColors chooses between the two top shapes: null or empty, e.g. new int[0],
            // selects input_top_default.
            if (topColors == null || topColors.length == 0) {
                drawable = this.getResources().getDrawable(R.drawable.input_top_default);
            } else {
                drawable = this.getResources().getDrawable(R.drawable.input_top);
            }
        }else if (this.indexPath.isLastRow()) {
            drawable = this.getResources().getDrawable(R.drawable.input_bottom);
        }else {
            drawable = this.getResources().getDrawable(R.drawable.input_middle);
        }

        // The shape is always inset 10 pixels on the left and right; with hasBottomSpacing it also
        // gets 10 pixels below, leaving a gap after the cell.
        int bottomPadding = 0;
        if (this.indexPath.hasBottomSpacing()) {
            bottomPadding = 10;
        }

        final Drawable drawable2 = new InsetDrawable(drawable, 10, 0, 10, bottomPadding);
        this.setBackgroundDrawable(drawable2);
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    public CellEventListener getInternalAccessoryListener() {
        return this.internalAccessoryListener;
    }

    protected int getColorValue(final int n) {
        return this.getResources().getColor(n);
    }

    public void setInternalAccessoryListener(final CellEventListener internalAccessoryListener) {
        this.internalAccessoryListener = internalAccessoryListener;
    }

    public void setIndexPath(final IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    public IndexPath getIndexPath() {
        return this.indexPath;
    }
}
