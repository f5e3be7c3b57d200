/*
 * Binds storage entries to reusable row views and fetches file thumbnails lazily while the list is
 * shown. newView inflates a row and attaches a ViewHolder, and bindView fills it by entry type.
 * For a file with a thumbnail but no localPath, bindView shows the MIME icon, marks the entry as
 * requested, and starts a ThumbnailLoader that it also appends to pendingThumbnails.
 * onThumbnailLoaded removes the queue head and redraws, and cancelPendingThumbnails stops and
 * drains whatever is still queued. clearEmptyPaths turns the "" failure marker back into null so
 * those rows fall back to the icon.
 */
package com.belrazo.binder.cloud.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.adapter.KeyedArrayAdapter;

import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.io.FileUtils;

/**
 * List adapter for storage entries. It loads thumbnails on demand and keeps the loaders in order
 * so they can be cancelled.
 */
public class EntryAdapter extends KeyedArrayAdapter<StorageEntry> {
    private static final String TAG = EntryAdapter.class.getSimpleName();

    private StorageProvider storage = null;
    private String folderPath = null;
    private SourceConfig sourceConfig = null;

    /**
     * Holds started loaders in start order: bindView adds them, while onThumbnailLoaded and
     * cancelPendingThumbnails remove them from the head.
     */
    private Queue<ThumbnailLoader> pendingThumbnails = null;

    public EntryAdapter(Context context, StorageProvider storage, String folderPath, SourceConfig sourceConfig) {
        super(context);
        this.storage = storage;
        this.folderPath = folderPath;
        this.sourceConfig = sourceConfig;
        this.pendingThumbnails = new LinkedList<ThumbnailLoader>();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        StorageEntry entry = getItem(position);

        // The tag is the holder that newView attached, so every view passed in here must have come
        // from newView.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Views are recycled, so each visible property is set again on every bind and nothing is
        // left over from the previous row.
        viewHolder.layout.setBackgroundResource(R.drawable.list_cell_bg);

        switch (entry.type) {
            case ENTRY_FILE:
                // For example, a size of 2048 and a modified value of "2010-08-21 22:31" give "2
                // KB, 2010-08-21 22:31".
                String detailText = String.format("%s, %s", FileUtils.byteCountToDisplaySize(entry.size), entry.modified);
                viewHolder.nameView.setText(entry.name);
                viewHolder.sizeView.setText(detailText);
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                viewHolder.disclosure.setVisibility(View.GONE);

                if (entry.hasThumbnail) {
                    //set default icon
                    if (entry.localPath == null) {
                        // A null localPath means no thumbnail file yet, so the type icon stands in
                        // until one arrives.
                        int resId = iconForMimeType(entry);
                        viewHolder.icon.setImageResource(resId);

                        //download thumbnail
                        if (!entry.thumbnailRequested && storage != null) {
                            // The flag is set before the loader starts, so a rebind of the same
                            // entry while the load is running does not start a second loader.
                            entry.thumbnailRequested = true;

                            ThumbnailLoader thumbLoader = new ThumbnailLoader(storage, entry, folderPath, sourceConfig);
                            pendingThumbnails.offer(thumbLoader);

                            thumbLoader.start();
                        }
                    } else {
                        //set thumbnail
                        Bitmap bitmap = BitmapFactory.decodeFile(entry.localPath);
                        // A path that cannot be decoded, including the "" failure marker, yields a
                        // null bitmap and an empty icon until clearEmptyPaths resets it.
                        viewHolder.icon.setImageBitmap(bitmap);
                    }
                } else {
                    int resId = iconForMimeType(entry);
                    viewHolder.icon.setImageResource(resId);
                }
                break;

            case ENTRY_FOLDER:
                // Folders and drives show the disclosure arrow and hide the detail line, since
                // they have no size or date.
                viewHolder.icon.setImageResource(R.drawable.folder);
                viewHolder.nameView.setText(entry.name);
                viewHolder.sizeView.setText("");
                viewHolder.disclosure.setVisibility(View.VISIBLE);
                viewHolder.sizeView.setVisibility(View.GONE);
                break;

            case ENTRY_DRIVE:
                viewHolder.icon.setImageResource(R.drawable.driver);
                viewHolder.nameView.setText(entry.name);
                viewHolder.sizeView.setText("");
                viewHolder.disclosure.setVisibility(View.VISIBLE);
                viewHolder.sizeView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder();
        // With a null parent, the root layout parameters from the XML are not applied to the
        // inflated row.
        View view = LayoutInflater.from(context).inflate(R.layout.row_file_entry, null);
        viewHolder.layout = (LinearLayout)view.findViewById(R.id.layout_entry);
        viewHolder.icon = (ImageView) view.findViewById(R.id.iv_icon_left);
        viewHolder.nameView = (TextView) view.findViewById(android.R.id.text1);
        viewHolder.sizeView = (TextView) view.findViewById(android.R.id.text2);
        viewHolder.disclosure = (ImageView) view.findViewById(R.id.iv_disclosure);

        view.setTag(viewHolder);
        return view;
    }

    public void cancelPendingThumbnails() {
        while (!pendingThumbnails.isEmpty()) {
            ThumbnailLoader loader = pendingThumbnails.poll();
            // Stops every loader that has not finished and empties the queue.
            loader.cancel(true);
        }
    }

    /**
     * Resets failed thumbnails ("") to null so they show the default icon. thumbnailRequested
     * stays true, so they are not requested again.
     */
    public void clearEmptyPaths() {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).hasThumbnail) {
                if (getItem(i).localPath != null && getItem(i).localPath.equals("")) {
                    getItem(i).localPath = null;
                }
            }
        }
    }

    /**
     * The checks run in order and the first match wins, so "application/vnd.ms-excel" gives the
     * Excel icon and a type containing both "text" and "zip" gets the text icon.
     */
    private int iconForMimeType(StorageEntry entry) {
        // A null mimeType throws here.
        String mime = entry.mimeType.toLowerCase();
        if (mime.contains("video")) {
            return R.drawable.file_video;
        } else if (mime.contains("audio")) {
            return R.drawable.file_audio;
        } else if (mime.contains("image/")) {
            return R.drawable.file_image;
        } else if (mime.contains("text")) {
            return R.drawable.file_text;
        } else if (mime.contains("zip")) {
            return R.drawable.file_zip;
        } else if (mime.contains("powerpoint")) {
            return R.drawable.file_ppoint;
        } else if (mime.contains("msword")) {
            return R.drawable.file_word;
        } else if (mime.contains("ms-excel")) {
            return R.drawable.file_excel;
        } else if (mime.contains("pdf")) {
            return R.drawable.file_pdf;
        } else {
            return R.drawable.file;
        }
    }

    public void onThumbnailLoaded(StorageEntry entry) {
        // This removes the head of the queue, which is not always the loader that finished;
        // loaders that complete out of order leave the queue mismatched.
        pendingThumbnails.poll();
        // Rebinding the rows lets bindView see any localPath that has been set and draw the bitmap
        // instead of the icon.
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so that bindView does not have to look them up again on every
     * bind.
     */
    private static class ViewHolder {
        public LinearLayout layout;
        public ImageView icon;
        public TextView nameView;
        public TextView sizeView;
        public ImageView disclosure;
    }
}
