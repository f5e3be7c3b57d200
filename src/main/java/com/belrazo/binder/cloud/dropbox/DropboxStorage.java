/*
 * Exposes a Dropbox account as a storage provider through a blocking client. Listing a folder
 * turns each child's metadata into a StorageEntry and moves folders ahead of files. Downloads
 * write a file or a small JPEG thumbnail to a local path. Dropbox errors become the app's storage
 * exceptions, with unlinked or refused-token errors reported as INVALID_TOKEN. File progress flows
 * from the client to an inner listener, which forwards it to the callback stored by the latest
 * downloadFile call.
 */
package com.belrazo.binder.cloud.dropbox;

import android.text.TextUtils;

import com.belrazo.binder.cloud.storage.DownloadException;
import com.belrazo.binder.cloud.storage.ListException;
import com.belrazo.binder.cloud.storage.ProgressCallback;
import com.belrazo.binder.cloud.storage.StorageEntry;
import com.belrazo.binder.cloud.storage.StorageException;
import com.belrazo.binder.cloud.storage.StorageProvider;
import com.belrazo.binder.util.DateUtils2;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DropboxStorage implements StorageProvider {
    /**
     * Parses the client's modification times, which use English day and month names and a numeric
     * zone offset; Locale.US keeps those names parseable under any device locale.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private DropboxAPI<AndroidAuthSession> client;
    /**
     * A single listener serves every download; it reads progressCallback at each report, so it
     * follows whichever callback downloadFile stored last.
     */
    private DropboxProgressListener progressListener = new DropboxProgressListener();
    private ProgressCallback progressCallback = null;

    DropboxStorage(DropboxAPI<AndroidAuthSession> client) {
        this.client = client;
    }

    @Override
    public ArrayList<StorageEntry> listEntries(String path, Object sourceConfig) throws ListException {
        if (client == null || path == null) {
            throw new ListException("INVALID_PARAMETERS");
        }

        try {
            // Requests the folder's metadata including its child list, capped at 1000 children.
            DropboxAPI.Entry folder = client.metadata(path, 1000, null, true, null);
            ArrayList<StorageEntry> entryList = new ArrayList<StorageEntry>();
            entryList.clear();

            for (DropboxAPI.Entry child : folder.contents) {
                StorageEntry entry = toEntry(child);
                entryList.add(entry);
            }

            sortFoldersFirst(entryList);

            return entryList;
        } catch (DropboxUnlinkedException unlinkedException) {
            throw new ListException("INVALID_TOKEN");
        } catch (DropboxServerException serverException) {
            switch (serverException.error) {
                case 401:
                case 403:
                    throw new ListException("INVALID_TOKEN");
                default:
                    throw new ListException("Error");
            }
        } catch (DropboxException dropboxException) {
            throw new ListException("Error");
        }
    }

    @Override
    public SyncMode getMode() {
        return SyncMode.Synchronous;
    }

    @Override
    public void downloadFile(StorageEntry entry, String targetPath, ProgressCallback callback) throws StorageException {
        // Stored before the checks, so even a rejected call replaces the callback the listener
        // reports to.
        progressCallback = callback;

        if (client == null || entry == null || targetPath == null) {
            throw new StorageException("INVALID_PARAMETERS");
        }

        FileOutputStream fos = null;
        try {
            File file = new File(targetPath);
            // The stream is closed once the download ends.
            fos = new FileOutputStream(file);
            // downloadUrl holds the Dropbox path that toEntry copied from the metadata; the call
            // blocks while writing into the stream.
            client.getFile(entry.downloadUrl, null, fos, progressListener);
            return;

        } catch (DropboxException dropboxException) {
            throw new StorageException(dropboxException.getMessage());
        } catch (FileNotFoundException e) {
            throw new StorageException(e.getMessage());
        } finally {
            closeQuietly(fos);
        }
    }

    @Override
    public void downloadThumbnail(StorageEntry entry, String targetPath) throws DownloadException {
        if (client == null || entry == null || targetPath == null) {
            throw new DownloadException("INVALID_PARAMETERS");
        }

        FileOutputStream fos = null;
        try {
            File file = new File(targetPath);
            fos = new FileOutputStream(file);

            // Requests the smallest thumbnail size as JPEG, with no progress listener.
            client.getThumbnail(entry.downloadUrl, fos,
                    DropboxAPI.ThumbSize.ICON_32x32, DropboxAPI.ThumbFormat.JPEG, null);

        } catch (FileNotFoundException fex) {
            throw new DownloadException(fex.getMessage());
        } catch (DropboxException ex) {
            throw new DownloadException(ex.getMessage());
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * Shared by both downloads, so a stream left open by a failed transfer is still closed.
     */
    private static void closeQuietly(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                // nothing more can be done with a stream that fails to close
            }
        }
    }

    @Override
    public SyncMode getDownloadMode() {
        return SyncMode.Synchronous;
    }

    @Override
    public void release() {
    }

    @Override
    public void reset() {
    }

    /**
     * Moves folders to the front in place, keeping the relative order among folders and among
     * files. setIndex marks where the next folder goes; each folder found later is inserted there
     * and its old copy, shifted one slot right, is removed. For [f1, D1, f2, D2] the list becomes
     * [D1, f1, f2, D2], then [D1, D2, f1, f2].
     */
    private void sortFoldersFirst(ArrayList<StorageEntry> entryList) {
        int setIndex = 0;
        for (int i = 0; i < entryList.size(); i++) {
            if (entryList.get(i).isFolder) {
                if (i != setIndex) {
                    entryList.add(setIndex, entryList.get(i));
                    entryList.remove(i + 1);
                }

                setIndex++;
            }
        }
    }

    /**
     * Maps one metadata child to an entry; every listed entry is selectable and starts with no
     * thumbnail requested.
     */
    private StorageEntry toEntry(DropboxAPI.Entry child) {
        StorageEntry entry = new StorageEntry();

        entry.name = child.fileName();

        if (child.isDir) {
            entry.type = StorageEntry.EntryType.ENTRY_FOLDER;
        } else {
            entry.type = StorageEntry.EntryType.ENTRY_FILE;
        }

        entry.isFolder = child.isDir;

        // clientMtime may be null or empty, which formatDate turns into empty text.
        entry.modified = formatDate(child.clientMtime);
        entry.downloadUrl = child.path;
        entry.size = child.bytes;
        entry.hasThumbnail = child.thumbExists;
        entry.thumbnailRequested = false;
        entry.mimeType = child.mimeType;
        entry.selectable = true;

        return entry;
    }

    /**
     * Rewrites the timestamp in yyyy-MM-dd HH:mm form via DateUtils2; null or empty input gives
     * empty text.
     */
    private String formatDate(String dateString) {
        String dateText = "";
        if (!TextUtils.isEmpty(dateString)) {
            try {
                Date date = DATE_FORMAT.parse(dateString);
                dateText = DateUtils2.format(date, "yyyy-MM-dd HH:mm");
            } catch (ParseException e) {
                // an unparsable date is shown as empty text
            }
        }

        return dateText;
    }

    private class DropboxProgressListener extends ProgressListener {
        @Override
        public long progressInterval() {
            // Asks the client for progress reports every 100 milliseconds.
            return 100;
        }

        @Override
        public void onProgress(long bytesDownloaded, long bytesTotal) {
            if (progressCallback != null) {
                progressCallback.onProgress(bytesDownloaded, bytesTotal);
            }
        }
    }
}
