/*
 * Static factory and binder for list rows. The create methods inflate the row layout, set padding
 * and a background to fit the row's place in a group (top, bottom, single, plain or borderless),
 * and store a RowCellHolder in the view's tag. bindRow later reads that holder and fills it from
 * an ExtendedListItem. The header layout gets no holder and is filled only by bindHeaderTitle.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.util.UriUtil;
import com.belrazo.binder.widget.MoxIconView;

public class RowCellViews {

    /**
     * Caches child views found once by attachHolder. Any of them may be null if the layout lacks
     * the id, which is why the setters below check before use.
     */
    public static class RowCellHolder {
        public TextView labelView;
        public TextView providedValueView;
        public View disclosureView;
        public MoxIconView iconView;
        public TextView subtitleView;
        public ImageView leftIndicatorView;
        public ImageView providedIconView;

        /**
         * A non-null value is shown in a fixed dark blue and made visible; null hides the view
         * with GONE, so it takes no space.
         */
        public void setProvidedValue(CharSequence value) {
            if (providedValueView != null) {
                if (value != null) {
                    providedValueView.setText(value);
                    providedValueView.setTextColor(Color.rgb(0x21, 0x3f, 0x7d));
                    providedValueView.setVisibility(View.VISIBLE);
                } else {
                    providedValueView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The text is parsed as a URI and the image is loaded scaled to a square of
         * row_cell_icon_height. A null value leaves the icon as it was instead of hiding it.
         */
        public void setIconText(CharSequence value) {
            if (iconView != null && value != null) {
                Resources resources = iconView.getContext().getResources();
                int iconsize = resources.getDimensionPixelSize(R.dimen.row_cell_icon_height);
                iconView.loadScaledImage(UriUtil.parse(value.toString()), iconsize, iconsize);
                iconView.setVisibility(View.VISIBLE);
            }
        }

        public void setIconResource(int resId) {
            if (iconView != null) {
                iconView.setImageResource(resId);
                iconView.setVisibility(View.VISIBLE);
            }
        }

        public void setIconVisible(boolean show) {
            if (iconView != null) {
                iconView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * A null value hides the subtitle with GONE; any other value, including empty text, makes
         * it visible.
         */
        public void setSubtitle(CharSequence value) {
            if (subtitleView != null) {
                if (value != null) {
                    subtitleView.setText(value);
                    subtitleView.setVisibility(View.VISIBLE);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            }
        }
    }

    public static void bindHeaderTitle(View view, ExtendedListItem item) {
        // Requires a layout containing tv_header_title, and shows the item's summary field rather
        // than its title.
        TextView titleView = (TextView) view.findViewById(R.id.tv_header_title);
        titleView.setText(item.summary);
    }

    /**
     * A listPaddingId of 0 keeps the default row_cell_padding. Left and right get the same value,
     * while top and bottom keep the view's current padding.
     */
    private static void applyPadding(Context context, View view, int listPaddingId) {
        int leftPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        if (listPaddingId != 0) {
            leftPadding = context.getResources().getDimensionPixelSize(listPaddingId);
        }
        int bottomPadding = view.getPaddingBottom();
        int topPadding = view.getPaddingTop();
        view.setPadding(leftPadding, topPadding, leftPadding, bottomPadding);
    }

    /**
     * Steps in order: reset padding, set the label and disclosure, set the provided value and
     * subtitle, choose and frame the icon, size it, then set the right-hand icon. The hasDivider
     * argument is not read.
     */
    public static void bindRow(View view, RowCellHolder holder, ExtendedListItem item,
            boolean hasDivider) {

        // A padding resource id of 0 gives the default padding.
        applyPadding(view.getContext(), view, 0);

        if (item.getTitle() != null) {
            holder.labelView.setText(item.getTitle());

            View disclosureView = holder.disclosureView;
            // A checked item shows the disclosure view, using a non-zero span value as its
            // background resource.
            if (item.isChecked()) {
                if (item.getSpan() != 0) {
                    disclosureView.setBackgroundResource(item.getSpan());
                }
                disclosureView.setVisibility(View.VISIBLE);
            } else {
                disclosureView.setVisibility(View.GONE);
            }
        }
        // The colour is set on every bind, so a reused row never keeps a colour from an earlier
        // item.
        holder.labelView.setTextColor(Color.rgb(0, 0, 0));
        holder.labelView.setText(item.getTitle());
        // The item's subtitle goes to the provided-value view, and the next steps put the item's
        // hint in the subtitle view.
        holder.setProvidedValue(item.getSubtitle());
        holder.disclosureView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        if (item.getSpan() != 0) {
            holder.disclosureView.setBackgroundResource(item.getSpan());
        }

        holder.setSubtitle(item.getHint());

        if (item.getDescription() != null) {
            holder.setIconText(item.getDescription());
        }
        // Icon priority: a non-zero getMinWidth as a resource id, then getDescription as an image
        // URI, then a non-zero getMaxWidth as a resource id, otherwise hidden. For example,
        // minWidth 0 with a non-null description loads the image from the description.
        if (item.getMinWidth() != 0) {
            holder.setIconResource(item.getMinWidth());
        } else if (item.getDescription() != null) {
            holder.setIconText(item.getDescription());
        } else if (item.getMaxWidth() != 0) {
            holder.setIconResource(item.getMaxWidth());
        } else {
            holder.setIconVisible(false);
        }

        if (holder.iconView != null) {
            // An enabled item gets the framed background, and any other item has its background
            // cleared, so a reused row drops an old frame.
            if (item.enabled) {
                holder.iconView.setBackgroundResource(R.drawable.image_frame);
            } else {
                holder.iconView.setBackgroundDrawable(null);
            }
        }

        // An unlocked item forces the icon to a square of row_cell_icon_height; a locked item
        // keeps whatever layout params the view already has.
        if (!item.isLocked()) {
            Resources resources = holder.iconView.getContext().getResources();
            int iconsize = resources.getDimensionPixelSize(R.dimen.row_cell_icon_height);
            holder.iconView.setLayoutParams(new RelativeLayout.LayoutParams(iconsize, iconsize));
        }

        // A level of 0 hides the right-hand icon; any other level is used as its background
        // resource.
        if (item.getLevel() == 0) {
            holder.providedIconView.setVisibility(View.GONE);
        } else {
            holder.providedIconView.setVisibility(View.VISIBLE);
            holder.providedIconView.setBackgroundResource(item.getLevel());
        }

    }

    public static View createBottomRow(Context context) {
        // Bottom row: no top padding, row_cell_top_padding at the bottom, and the input_bottom
        // background.
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View layout = view.findViewById(R.id.layout_row_cell_menu);
        applyMenuPadding(context, view);
        layout.setBackgroundResource(R.drawable.input_bottom);

        attachHolder(view);
        return view;
    }

    private static void applyMenuPadding(Context context, View view) {
        Resources res = context.getResources();
        int leftPadding = res.getDimensionPixelSize(R.dimen.row_cell_padding);
        int bottomPadding = res.getDimensionPixelSize(R.dimen.row_cell_top_padding);
        // Top padding is 0 and bottom padding uses the row_cell_top_padding size, the opposite of
        // createRow.
        view.setPadding(leftPadding, 0, leftPadding, bottomPadding);
    }

    public static View createSingleRow(Context context) {
        return createRow(context, true);
    }

    public static View createTopRow(Context context) {
        return createRow(context, false);
    }

    /**
     * Top and single rows get row_cell_top_padding on top and none at the bottom. Together with
     * createBottomRow, a top to bottom group has spacing only at its outer edges.
     */
    protected static View createRow(Context context, boolean single) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View layout = view.findViewById(R.id.layout_row_cell_menu);
        Resources res = context.getResources();
        int leftPadding = res.getDimensionPixelSize(R.dimen.row_cell_padding);
        int topPadding = res.getDimensionPixelSize(R.dimen.row_cell_top_padding);
        view.setPadding(leftPadding, topPadding, leftPadding, 0);

        if (single) {
            layout.setBackgroundResource(R.drawable.input_single);
        } else {
            layout.setBackgroundResource(R.drawable.input_top);
        }
        attachHolder(view);
        return view;
    }

    /**
     * No holder is attached, which is why CellListAdapter binds type 3 only through
     * bindHeaderTitle.
     */
    public static View createHeaderRow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_header, null);
        return view;
    }

    /**
     * Only horizontal padding is set, and the layout keeps its own background.
     */
    public static View createPlainRow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        Resources res = context.getResources();
        int leftPadding = res.getDimensionPixelSize(R.dimen.row_cell_padding);
        view.setPadding(leftPadding, 0, leftPadding, 0);
        attachHolder(view);
        return view;
    }

    /**
     * All padding is removed and a background resource of 0 clears the layout's background.
     */
    public static View createBorderlessRow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        view.setPadding(0, 0, 0, 0);
        View layout = view.findViewById(R.id.layout_row_cell_menu);
        layout.setBackgroundResource(0);
        attachHolder(view);
        return view;
    }

    /**
     * Looks up each child once and stores the holder in the tag. findViewById returns null for ids
     * the layout lacks.
     */
    public static void attachHolder(View view) {
        RowCellHolder holder = new RowCellHolder();
        holder.labelView = (TextView) view.findViewById(R.id.tv_row_label);
        holder.providedValueView = (TextView) view.findViewById(R.id.tv_row_provided_value);
        holder.disclosureView = view.findViewById(R.id.iv_disclosure_row_simple_text);
        holder.iconView = (MoxIconView) view.findViewById(R.id.iv_icon);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_row_subtitle);
        holder.leftIndicatorView = (ImageView) view.findViewById(R.id.iv_left_indicator);
        holder.providedIconView = (ImageView) view.findViewById(R.id.iv_provided_icon);
        view.setTag(holder);
    }
}
