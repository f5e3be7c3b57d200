package com.belrazo.binder.cloud.storage;

import android.os.AsyncTask;

import java.io.File;

/**
 * Downloads one entry's thumbnail into the folder, then has the browser redraw. A failed download
 * leaves an empty local path, which the adapter shows as the default icon.
 */
public class ThumbnailLoader extends AsyncTask<Void, Void, String> {
    private final StorageProvider storage;
    private final StorageEntry entry;
    private final String folderPath;
    private final SourceConfig sourceConfig;

    public ThumbnailLoader(StorageProvider storage, StorageEntry entry, String folderPath, SourceConfig sourceConfig) {
        this.storage = storage;
        this.entry = entry;
        this.folderPath = folderPath;
        this.sourceConfig = sourceConfig;
    }

    public void start() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String doInBackground(Void... params) {
        String target = new File(folderPath, "thumb_" + Integer.toHexString(String.valueOf(entry.downloadUrl).hashCode()))
                .getPath();
        try {
            storage.downloadThumbnail(entry, target);
            return target;
        } catch (DownloadException e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String path) {
        entry.localPath = path;
        if (sourceConfig != null) {
            sourceConfig.notifyDataChanged();
        }
    }
}
