/*
 * Downloads a list of storage entries into one local folder behind a cancelable progress dialog,
 * then reports the saved paths or an error to a DownloadCallback. For synchronous providers, an
 * AsyncTask fetches the entries one after another on a background thread. It drives the dialog
 * through published progress values, where negative values signal an end state. For asynchronous
 * providers, the entries are queued and each onEntryDone call starts the next. The task is also
 * the provider's ProgressCallback, turning byte counts into percentages.
 */
package com.belrazo.binder.cloud.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.belrazo.binder.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;

public class DownloadTask implements DialogInterface.OnCancelListener, ProgressCallback {
    public interface DownloadCallback {
        void onDownloadsComplete(List<String> fileSet);
        void onDownloadError(String errorMessage);
    }

    private StorageProvider storage;
    private String folderPath;
    private List<StorageEntry> entries;
    private DownloadCallback callback;
    private List<String> downloadedPaths;
    private Context context;

    private ProgressDialog progressDialog = null;
    private String errorMessage = "";
    /**
     * Both are percentages of the current file; when the new value falls below the last one shown,
     * the next file has begun.
     */
    private long lastProgress;
    private long currentProgress;
    private boolean cancelled = false;
    private int totalCount;
    private int remainingCount;

    private DownloadAsyncTask asyncTask = null;
    private Queue<StorageEntry> pendingQueue = null;

    public DownloadTask(Context context, StorageProvider storage, String folderPath, List<StorageEntry> entries, DownloadCallback callback) {
        this.storage = storage;
        this.folderPath = folderPath;
        this.entries = entries;
        this.callback = callback;
        this.downloadedPaths = new ArrayList<String>();
        this.context = context;
    }

    /**
     * Does nothing when storage is null; an asynchronous provider with no entries also gets no
     * dialog and no callback.
     */
    public void start() {
        if (storage != null) {
            if (storage.getMode() == StorageProvider.SyncMode.Synchronous) {
                asyncTask = new DownloadAsyncTask();
                asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
            } else if (storage.getMode() == StorageProvider.SyncMode.Asynchronous) {
                pendingQueue = new LinkedList<StorageEntry>();
                pendingQueue.addAll(entries);

                if (!pendingQueue.isEmpty()) {
                    lastProgress = 0;
                    currentProgress = 0;
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(context.getString(R.string.Downloading));
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(this);
                    progressDialog.show();

                    downloadNext();
                }
            }
        }
    }

    /**
     * Publishing -1 dismisses the dialog on the UI thread before the task is cancelled; the
     * callback hears Cancel here in both modes.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        lastProgress = 0;
        cancelled = true;
        if (asyncTask != null) {
            asyncTask.publishProgressValue(-1);
            asyncTask.cancel(true);
        }

        callback.onDownloadError("Cancel");
    }

    @Override
    public void onProgress(long done, long total) {
        // Example: 250 of 1000 bytes gives 100*250/1000 = 25; a total of zero throws
        // ArithmeticException.
        currentProgress = 100 * done / total;
        if (asyncTask != null) {
            asyncTask.publishProgressValue(currentProgress);
        }
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (asyncTask != null) {
            // Dismisses and reports only when the AsyncTask accepted the cancellation; in
            // asynchronous mode only the flag is set, which stops onEntryDone from starting more.
            if (asyncTask.cancel(mayInterruptIfRunning)) {
                progressDialog.dismiss();
                callback.onDownloadError("Cancel");
            }
        }
    }

    private boolean downloadEntry(StorageEntry entry) {
        // The file keeps its storage name inside folderPath; the path is recorded before the
        // transfer, so downloadedPaths can include a file whose download failed.
        String filePath = folderPath + "/" + entry.name;
        if (!isInsideFolder(filePath)) {
            errorMessage = entry.name;
            return false;
        }
        downloadedPaths.add(filePath);

        try {
            storage.downloadFile(entry, filePath, this);
            return true;
        } catch (StorageException ex) {
            errorMessage = entry.name;
        }

        return false;
    }

    /**
     * Compares canonical paths, so names with .. or links cannot resolve outside the folder: with
     * folderPath /sd/books, ../x resolves to /sd/x and is refused. The trailing separator keeps
     * /sd/books2 from matching /sd/books; any IOException refuses the path.
     */
    private boolean isInsideFolder(String filePath) {
        try {
            String base = new File(folderPath + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /** Downloads the next queued entry; a refused entry ends the downloads with its error. */
    private void downloadNext() {
        if (!downloadEntry(pendingQueue.poll())) {
            progressDialog.dismiss();
            callback.onDownloadError(errorMessage);
        }
    }

    public void onEntryDone(boolean succeeded) {
        // Example: with 4 entries and 1 still queued, progress is 3*100/4 = 75. Once the queue is
        // empty, completion is reported only if the dialog is still showing, and with a null list
        // rather than paths.
        progressDialog.setProgress((entries.size() - pendingQueue.size()) * 100 / entries.size());
        if (!pendingQueue.isEmpty() && !cancelled) {
            downloadNext();
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            callback.onDownloadsComplete(null);
        }
    }

    private class DownloadAsyncTask extends AsyncTask<Void, Long, Boolean> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, resetting the counters and showing
            // the dialog.
            totalCount = entries.size();
            remainingCount = entries.size();
            lastProgress = 0;
            currentProgress = 0;
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(context.getString(R.string.Downloading));
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(DownloadTask.this);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            for (int i = 0; i < entries.size(); i++) {
                // Cancellation is checked only between entries, not during a running transfer.
                if (isCancelled()) {
                    errorMessage = "Cancel";
                    return false;
                }
                StorageEntry entry = entries.get(i);
                if (!downloadEntry(entry)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Long...values) {
            // A lower percentage than the last one shown means a new file began, so the counter
            // advances, never below 1 remaining. With 3 files and 2 remaining, the title reads
            // Downloading 2/3.
            if (lastProgress > currentProgress) {
                if (remainingCount > 1) {
                    remainingCount--;
                }
            }

            // Negative values are end states: -2 means all done and reports the paths, while -1
            // (cancel) and -3 (error) only close the dialog.
            if (values[0].equals(-2L)) {
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                callback.onDownloadsComplete(downloadedPaths);
            } else if (values[0].equals(-1L) || values[0].equals(-3L)) {
                progressDialog.dismiss();
            } else {
                progressDialog.setTitle(context.getString(R.string.Downloading) +
                                " " + String.valueOf(totalCount - remainingCount + 1) +
                                "/" + String.valueOf(totalCount));

                progressDialog.setProgress((int)currentProgress);

                lastProgress = currentProgress;
            }
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            if (callback != null) {
                if (isCancelled()) {
                    callback.onDownloadError("Cancel");
                }

                // Success goes through publishProgress, so the dialog is closed and the callback
                // called in onProgressUpdate; on failure the error callback runs here.
                if (succeeded) {
                    publishProgress(DownloadTask.ProgressValueResult);
                } else {
                    publishProgress(DownloadTask.ProgressValueError);
                    callback.onDownloadError(errorMessage);
                }
            }
        }

        /**
         * Lets the outer class publish values, since publishProgress is protected.
         */
        public void publishProgressValue(long progress) {
            publishProgress(progress);
        }
    };

    // progress values that signal a final state instead of a percentage
    private static final long ProgressValueResult = -2L;
    private static final long ProgressValueError = -3L;
}
