package com.belrazo.binder.cloud.storage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.fragment.DialogQueueListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Browses the storage of the account StorageRegistry holds as its source: folders open on a tap,
 * the back key goes up, and files' thumbnails are fetched as they show.
 */
public class SourceConfig extends DialogQueueListFragment {
    private StorageProvider storage;
    private EntryAdapter adapter;
    private String folderPath;
    private final Stack<String> paths = new Stack<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StorageRegistry.AccountProvider provider = StorageRegistry.getInstance().getSource();
        storage = provider == null ? null : provider.createStorage(this);
        Bundle args = getArguments();
        folderPath = args != null ? args.getString("com.belrazo.binder.app_data_folder") : null;
        if (folderPath == null) {
            folderPath = getActivity().getCacheDir().getPath();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new EntryAdapter(getActivity(), storage, folderPath, this);
        setListAdapter(adapter);
        open("/");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.cancelPendingThumbnails();
        }
        if (storage != null) {
            storage.release();
        }
    }

    /** Lists a folder; a synchronous storage answers here, another one later through setEntries. */
    void open(final String path) {
        if (storage == null) {
            return;
        }
        paths.push(path);
        showLoading();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return storage.listEntries(path, SourceConfig.this);
                } catch (ListException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof ListException) {
                    showError(((ListException) result).getMessage());
                } else if (result != null) {
                    @SuppressWarnings("unchecked")
                    List<StorageEntry> entries = (List<StorageEntry>) result;
                    setEntries(entries);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Goes up one folder; false at the top. */
    public boolean goUp() {
        if (paths.size() < 2) {
            return false;
        }
        paths.pop();
        open(paths.pop());
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StorageEntry entry = adapter.getItem(position);
        if (entry != null && entry.type != StorageEntry.EntryType.ENTRY_FILE) {
            open(entry.downloadUrl);
        }
    }

    public void setEntries(List<StorageEntry> entries) {
        if (adapter == null) {
            return;
        }
        adapter.cancelPendingThumbnails();
        adapter.clear();
        adapter.addAll(entries == null ? new ArrayList<StorageEntry>() : entries);
        hideLoading();
    }

    public void updateEntry(StorageEntry entry) {
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.clearEmptyPaths();
            adapter.notifyDataSetChanged();
        }
    }

    public void showLoading() {
        if (getView() != null) {
            setListShown(false);
        }
    }

    public void hideLoading() {
        if (getView() != null) {
            setListShown(true);
        }
    }

    public void showError(String message) {
        hideLoading();
        showMessage(message);
    }

    public void showMessage(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showDialog(DialogFragment dialog) {
        super.showDialog(dialog);
    }
}
