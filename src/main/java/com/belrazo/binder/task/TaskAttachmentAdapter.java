/*
 * Lists a task's attachments as file rows followed by one trailing add row, and routes taps to an
 * AttachmentListener. Items are PageIdHolders whose id map is resolved against the listener's page
 * source. The first id under "pages" names a page; otherwise the first id under "pagegroups" names
 * a group, and its first page is used. addItem and addItems accept only items that resolve this
 * way, and FileClickListener repeats the same lookup on tap. getView inflates by view type in
 * createView and fills rows in bindView, with the add row at position items.size().
 */
package com.belrazo.binder.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.BoardPageAssets;
import com.belrazo.binder.board.PageIdHolder;
import com.belrazo.binder.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskAttachmentAdapter extends BaseAdapter {

    public interface AttachmentListener {
        void onFileClicked(PageAssets asset);

        void onAddClicked(View view);

        boolean isReadOnly();

        BoardBase2 getPageSource();
    }

    /**
     * Each helper holds this adapter and reads its listener field at click time, so a later change
     * to listener takes effect without rebuilding rows.
     */
    private final View.OnClickListener itemClickListener = new AddClickListener(this);
    private final View.OnClickListener fileClickListener = new FileClickListener(this);
    private final View.OnLongClickListener longClickListener = new FileLongClickListener(this);

    /**
     * Package-visible so the click helpers can reach it. isResolvable and the file-row bind
     * dereference it directly, so it must be set before items are added or rows bound.
     */
    AttachmentListener listener;
    private List<PageIdHolder> items = new ArrayList<>();

    public TaskAttachmentAdapter(AttachmentListener listener) {
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * Items that do not resolve to a page are dropped without any signal to the caller.
     */
    public void addItem(PageIdHolder item) {
        if (isResolvable(item)) {
            this.items.add(item);
            notifyDataSetChanged();
        }
    }

    public void removeItem(PageIdHolder item) {
        // Removal matches by equals; an absent item leaves the list unchanged but still notifies.
        this.items.remove(item);
        notifyDataSetChanged();
    }

    public void addItems(List<PageIdHolder> items) {
        if (items != null) {
            for (PageIdHolder item : items) {
                if (isResolvable(item)) {
                    this.items.add(item);
                }
            }
            // One notification after the loop covers the whole batch, and it is sent even when
            // every item was rejected.
            notifyDataSetChanged();
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The extra slot is the add row, so an empty list still shows one row.
        return this.items.size() + 1;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // The add row's position yields null, which FileClickListener treats as nothing to open.
        return (items != null && position < items.size()) ? items.get(position) : null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With two view types the list recycles only within a type, so a reused view's tag matches
        // the holder that bindView casts to.
        View view = convertView;
        if (view == null) {
            // Inflation and strings use the application context rather than the parent's.
            view = createView(ApplicationDelegate.getContext(), position, parent);
        }
        bindView(view, ApplicationDelegate.getContext(), position);
        return view;
    }


    private void bindView(View view, Context context, int position) {
        switch (getItemViewType(position)) {
        case 0: {
            TaskAttachmentAdapter.FileViewHolder holder = (TaskAttachmentAdapter.FileViewHolder) view.getTag();
            // recycled rows must point at the item they now show
            holder.position = position;

            // Non-null here, because type 0 covers only positions below items.size().
            PageIdHolder pid = (PageIdHolder) getItem(position);
            BoardBase2 source = listener.getPageSource();

            Map<String, List<Long>> pageIds = pid.getPageIds();
            if (pageIds != null) {
                List<Long> pids = pageIds.get("pages");
                List<Long> gids = pageIds.get("pagegroups");

                if (pids != null && !pids.isEmpty()) {
                    PageAssets pageInfo = source.getPageById(pids.get(0));

                    if (pageInfo != null) {
                        if (pageInfo.getPageName() != null && !pageInfo.getPageName().isEmpty()) {
                            holder.nameView.setText(pageInfo.getPageName());
                            holder.nameView.setEnabled(!listener.isReadOnly());
                        } else {
                            // With no page name the label is the page's 1-based position, e.g.
                            // index 2 gives Page 3.
                            String label = context.getString(R.string.Page, source.getPages().indexOf(pageInfo) + 1);
                            holder.nameView.setText(label);
                            holder.nameView.setEnabled(!listener.isReadOnly());
                        }
                        // Without a thumbnail URL a bundled default image is shown, so a recycled
                        // row does not keep an older picture.
                        if (pageInfo.getThumbnailUrl() != null) {
                            ImageLoader.displayImage(holder.thumbnail, pageInfo.getThumbnailUrl());
                        } else {
                            holder.thumbnail.setImageResource(R.drawable.home_default_thumb_image);
                        }
                    } else {
                        // An item that no longer resolves in the source shows its resource id as
                        // the name.
                        holder.nameView.setText(String.valueOf(pid.getResourceId()));
                        holder.nameView.setEnabled(!listener.isReadOnly());
                    }
                } else if (gids != null && !gids.isEmpty()) {
                    BoardPageAssets bpa = source.getPageAssetsById(gids.get(0));
                    List<PageAssets> pas = source.getPagesInGroup(bpa);
                    if (pas != null && !pas.isEmpty()) {
                        PageAssets pageInfo = pas.get(0);
                        if (pageInfo != null) {
                            if (pageInfo.getThumbnailUrl() != null) {
                                ImageLoader.displayImage(holder.thumbnail, pageInfo.getThumbnailUrl());
                            } else {
                                holder.thumbnail.setImageResource(R.drawable.home_default_thumb_image);
                            }
                        } else {
                            holder.nameView.setText(String.valueOf(pid.getResourceId()));
                            holder.nameView.setEnabled(!listener.isReadOnly());
                        }
                    }
                    // The name is then set to blank, and to the group's source URL when that is
                    // non-empty, so this text overrides whatever the branch above set.
                    holder.nameView.setText("");
                    holder.nameView.setEnabled(!listener.isReadOnly());
                    if (bpa != null) {
                        String url = bpa.getSourceUrl();
                        if (!TextUtils.isEmpty(url)) {
                            holder.nameView.setText(url);
                            holder.nameView.setEnabled(!listener.isReadOnly());
                        }
                    }
                }
            }

            break;
        }
        case 1: {
            // The add row only has its label's enabled state refreshed; its click listener was
            // attached in createView.
            TaskAttachmentAdapter.HeaderViewHolder holder = (TaskAttachmentAdapter.HeaderViewHolder) view.getTag();
            if (holder.addFileTextView != null) {
                if (listener != null) {
                    holder.addFileTextView.setEnabled(!listener.isReadOnly());
                }
            }
            break;
        }
        default:
            break;
        }
    }

    private View createView(Context context, int position, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
        case 0: {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.task_attachment_file, null);
            // Click and long-click helpers are attached once per inflated row; the holder's
            // position tells them which item the row shows.
            FileViewHolder holder = new FileViewHolder(view, fileClickListener, longClickListener);
            ui.typeface.FontHelper.applyFontFromAsset(context, holder.nameView, "fonts/ProximaNova-Reg.otf");
            holder.position = position;
            view.setTag(holder);
            break;
        }
        case 1: {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.task_attachment_file_header, null);
            HeaderViewHolder holder = new HeaderViewHolder(view, itemClickListener);
            ui.typeface.FontHelper.applyFontFromAsset(context, holder.addFileTextView, "fonts/ProximaNova-Reg.otf");
            view.setTag(holder);
            break;
        }
        default:
            break;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below items.size() are file rows (0) and the one past the end is the add row
        // (1); e.g. with 2 items, positions 0 and 1 are files and 2 is the add row.
        return position < this.items.size() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Base holder for file rows; bindView keeps position in sync and FileClickListener reads it.
     */
    private static class AttachmentItemHolder {
        public TextView nameView;
        public ImageView thumbnail;
        public int position;
    }

    /**
     * Holder for the add row; the whole row view, not just its text, takes the add click.
     */
    private static class HeaderViewHolder {
        public TextView addFileTextView;
        public ImageView thumbnail;

        public HeaderViewHolder(View view, View.OnClickListener addClickListener) {
            this.addFileTextView = (TextView) view.findViewById(R.id.add_file_text_view);
            view.setOnClickListener(addClickListener);
            this.thumbnail = (ImageView) view.findViewById(R.id.iv_file_thumbnail);
        }
    }

    static class FileViewHolder extends TaskAttachmentAdapter.AttachmentItemHolder {

        public FileViewHolder(View view, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            this.thumbnail = (ImageView) view.findViewById(R.id.iv_file_thumbnail);
            this.nameView = (TextView) view.findViewById(R.id.tv_file_name);
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Returns true only when the item's ids lead to a page: a non-null page for the first "pages"
     * id, or a non-null first page in the group named by the first "pagegroups" id. A null id map,
     * empty lists or an empty group give false. For example, {"pages": [7]} is accepted only if
     * the source has a page for 7.
     */
    public boolean isResolvable(PageIdHolder item) {
        boolean result = false;

        BoardBase2 source = listener.getPageSource();

        Map<String, List<Long>> pageIds = item.getPageIds();

        if (pageIds != null) {
            List<Long> pids = pageIds.get("pages");
            List<Long> gids = pageIds.get("pagegroups");

            // When "pages" is non-empty, "pagegroups" is never consulted, even if that page is
            // missing.
            if (pids != null && !pids.isEmpty()) {
                PageAssets pageInfo = source.getPageById(pids.get(0));
                result = (pageInfo != null);
            } else if (gids != null && !gids.isEmpty()) {
                BoardPageAssets bpa = source.getPageAssetsById(gids.get(0));
                List<PageAssets> pas = source.getPagesInGroup(bpa);
                if (pas != null && !pas.isEmpty()) {
                    PageAssets pageInfo = pas.get(0);
                    result = (pageInfo != null);
                }
            }
        }

        return result;
    }
}
