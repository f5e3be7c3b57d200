/*
 * Acts as the storage provider for one selected desktop agent, driven by events rather than by
 * return values. listEntries returns null and only asks the view model to act. Results come back
 * later as CloseMessage events on the shared bus, and the presenter turns them into StorageEntry
 * lists that it pushes to the SourceConfig listener. Thumbnail requests that have no preview URL
 * yet are queued and filled in when an update event for that file arrives. Passcode handling goes
 * through a PasscodeCache: a cached, verified passcode is resent, and otherwise a password dialog
 * with request code 109 is shown. The constructor registers on the bus, and release or reset
 * unregisters.
 */
package com.belrazo.binder.agent;

import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.cloud.storage.DownloadException;
import com.belrazo.binder.cloud.storage.ListException;
import com.belrazo.binder.cloud.storage.LockCallback;
import com.belrazo.binder.cloud.storage.ProgressCallback;
import com.belrazo.binder.cloud.storage.SourceConfig;
import com.belrazo.binder.cloud.storage.StorageEntry;
import com.belrazo.binder.cloud.storage.StorageException;
import com.belrazo.binder.cloud.storage.StorageProvider;
import com.belrazo.binder.board.BinderManagerBase;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.EntryNode;
import com.belrazo.binder.board.FileEntry;
import com.belrazo.binder.board.ParticipantGroup;
import com.belrazo.binder.board.XeAgentViewModel;
import com.belrazo.binder.event.CloseMessage;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.DateUtils2;
import com.belrazo.binder.util.FileTypeUtils;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.widget.InputDialogFragment;
import com.belrazo.media.Messages.ResponseDetail;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgentListPresenter implements StorageProvider, LockCallback {
    /**
     * The pattern has an English day name, day, month name, year, time and zone offset. The US
     * locale is fixed so that English names parse whatever the device locale is.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    private ParticipantGroup computer = null;
    private SourceConfig listener = null;
    /**
     * Holds thumbnail requests still waiting for a preview URL. updateComputer matches them to
     * incoming files by reference.
     */
    private List<StorageEntry> entries = null;
    private PasscodeCache passcodeCache = null;

    AgentListPresenter(final ParticipantGroup entry, final SourceConfig listener) {
        this.computer = entry;
        this.listener = listener;
        this.entries = new ArrayList<>();
        this.passcodeCache = new PasscodeCache(entry);
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public ArrayList<StorageEntry> listEntries(String path, final Object parent) throws ListException {
        if (this.computer != null) {
            if (path.equals("/") && parent == null) {
                XeAgentViewModel.getInstance().removeAgent(this.computer);
            } else if (parent != null) {
                XeAgentViewModel.getInstance().cancelTask((FileEntry) parent);
            }
        }
        return null;
    }

    @Override
    public SyncMode getMode() {
        return SyncMode.Asynchronous;
    }

    @Override
    public void downloadFile(final StorageEntry entry, final String destination, final ProgressCallback callback)
            throws StorageException {
        // Hands the FileEntry carried in the entry's tag to the store's createBinder with the
        // current session info. Nothing happens if the store or the session info is null.
        BinderManagerBase conn = XeAgentViewModel.getInstance().getStore();
        if (conn != null && DesktopAgentManager.getSessionInfo() != null) {
            conn.createBinder((FileEntry) entry.tag, DesktopAgentManager.getSessionInfo());
        }
    }

    @Override
    public void downloadThumbnail(final StorageEntry entry, final String resId) throws DownloadException {
        // If the file already has a preview URL, it becomes the local path at once. Otherwise the
        // entry is remembered so updateComputer can fill it in when an action-5 event arrives. A
        // null tag does nothing.
        FileEntry fileEntry = (FileEntry) entry.tag;
        if (fileEntry != null) {
            String path = fileEntry.getPreviewUrl();
            if (TextUtils.isEmpty(path)) {
                boolean added = false;
                // Compares by reference, not equals, so a distinct but equal entry would be queued
                // separately.
                for (StorageEntry themb : this.entries) {
                    if (themb == entry) {
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    this.entries.add(entry);
                }
            } else {
                entry.localPath = path;
            }
        }
    }

    @Override
    public SyncMode getDownloadMode() {
        return SyncMode.Asynchronous;
    }

    @Override
    public void release() {
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Override
    public void reset() {
        SharedInstances.getSharedInstance().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onXeAgentViewEvent(CloseMessage event) {
        // Actions 1 and 3 load the top level or a folder, 2 and 4 show errors, 5 fills a
        // thumbnail, 6 refreshes and 7 handles an upload failure. Other actions, such as 8 and 10,
        // which AgentLoginFragment handles, are ignored here.
        switch (event.getAction()) {
            case 1:
                this.loadComputers(null);
                break;
            case 2:
                this.showError(event.getCode(), event.getMessage());
                break;
            case 3:
                FileEntry parent = (FileEntry) event.getPayload();
                this.loadComputers(parent);
                break;
            case 4:
                this.showError(event.getCode(), event.getMessage());
                break;
            case 5:
                this.updateComputer((FileEntry) event.getPayload());
                break;
            case 6:
                if (this.listener != null) {
                    this.listener.notifyDataChanged();
                }
                break;
            case 7:
                if (this.listener != null) {
                    // The cached passcode is marked unverified before branching. An
                    // invalid-passcode code then forces promptPasscode to show the dialog instead
                    // of resending it.
                    this.passcodeCache.replaceVerified(false);
                    if (event.getCode() == ResponseDetail.AGENT_ERROR_INVALID_PASSCODE.getValue()) {
                        this.listener.hideLoading();
                        this.promptPasscode();
                    } else {
                        this.listener.showError(ApplicationDelegate.getString(R.string.failed_to_upload_a_file));
                    }
                }
                break;
        }
    }

    /**
     * An invalid passcode marks the cache unverified, so promptPasscode opens the dialog, and then
     * hides the spinner. Any other code shows the message text as given.
     */
    private void showError(int code, String message) {
        if (this.listener != null) {
            if (code == ResponseDetail.AGENT_ERROR_INVALID_PASSCODE.getValue()) {
                this.passcodeCache.replaceVerified(false);
                promptPasscode();
                this.listener.hideLoading();
            } else {
                this.listener.showMessage(message);
            }
        }
    }

    /**
     * Every queued entry whose tag is this exact FileEntry gets the preview URL and is redrawn.
     * Entries stay in the list afterwards, so a later update for the same file refreshes them
     * again.
     */
    private void updateComputer(final FileEntry entry) {
        for (StorageEntry toSend : this.entries) {
            if (toSend.tag == entry) {
                toSend.localPath = entry.getPreviewUrl();
                if (this.listener != null) {
                    this.listener.updateEntry(toSend);
                }
            }
        }
    }

    /**
     * A successful listing marks the cached passcode as verified first, so a later promptPasscode
     * can resend it without asking. A null parent lists the agent's top level, otherwise the
     * folder's children. A null child list pushes nothing.
     */
    private void loadComputers(final FileEntry parent) {
        this.passcodeCache.replaceVerified(true);
        if (this.computer != null) {
            List<EntryNode> list;
            if (null == parent) {
                list = this.computer.getChildren();
            } else {
                list = parent.getChildren();
            }
            if (list != null) {
                ArrayList<StorageEntry> entries = this.toEntries(list);
                if (this.listener != null) {
                    this.listener.setEntries(entries);
                }
            }
        }
    }

    /**
     * Each node is cast to FileEntry. Drive, folder and file map to the same StorageEntry types,
     * and anything that is not a file counts as a folder. The node is kept in tag so later events
     * can be matched to the entry by reference.
     */
    private ArrayList<StorageEntry> toEntries(final List<EntryNode> nodes) {
        ArrayList<StorageEntry> entries = new ArrayList<>();
        for (EntryNode node : nodes) {
            StorageEntry entry = new StorageEntry();
            entry.name = ((FileEntry) node).getDisplayName();
            BinderTypes.EntryType type = ((FileEntry) node).getType();
            switch (type) {
                case ENTRY_DRIVE:
                    entry.type = StorageEntry.EntryType.ENTRY_DRIVE;
                    break;
                case ENTRY_FOLDER:
                    entry.type = StorageEntry.EntryType.ENTRY_FOLDER;
                    break;
                case ENTRY_FILE:
                    entry.type = StorageEntry.EntryType.ENTRY_FILE;
                    break;
            }
            entry.isFolder = (entry.type != StorageEntry.EntryType.ENTRY_FILE);
            // The modified time is passed as a string and reformatted; an unparseable value yields
            // an empty string.
            entry.modified = this.formatDate(String.valueOf(((FileEntry) node).getModifiedTime()));
            entry.downloadUrl = ((FileEntry) node).getFullPath();
            entry.size = ((FileEntry) node).getSize();
            entry.hasThumbnail = ((FileEntry) node).isPreviewable();
            entry.thumbnailRequested = false;
            // The MIME type is looked up from the lowercased display name, so upper-case
            // extensions still match.
            entry.mimeType = FileTypeUtils.getMimeType(((FileEntry) node).getDisplayName().toLowerCase());
            entry.selectable = true;
            entry.tag = node;
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Parses with DATE_FORMAT and rewrites the value as "yyyy-MM-dd HH:mm". Empty input or a
     * ParseException leaves the empty string.
     */
    private String formatDate(final String modifiedTime) {
        String value = "";
        if (!TextUtils.isEmpty(modifiedTime)) {
            try {
                Date date = DATE_FORMAT.parse(modifiedTime);
                value = DateUtils2.format(date, "yyyy-MM-dd HH:mm");
            } catch (ParseException e) {
            }
        }
        return value;
    }


    @Override
    public boolean isLocked() {
        return passcodeCache.tryUnlock();
    }

    @Override
    public void onRetry() {
        promptPasscode();
    }

    /**
     * For an active agent with a cached, unexpired, verified passcode, the passcode is resent, its
     * timer is refreshed and the spinner is restarted (hidden, then shown). In every other case a
     * password dialog is shown. Nothing happens without an agent.
     */
    private void promptPasscode() {
        if (this.computer != null) {
            if (this.computer.isActive()) {
                String pin = passcodeCache.getPasscode();
                if (!StringUtils2.isBlank(pin) && passcodeCache.isVerified()) {
                    XeAgentViewModel.getInstance().sendCommand(this.computer, pin);
                    this.passcodeCache.touchEntry();
                    this.listener.hideLoading();
                    this.listener.showLoading();
                    return;
                }
            }

            // Request code 109 must match the case in processEvent, which receives the dialog's
            // answer.
            InputDialogFragment f = InputDialogFragment.createPasswordInput(listener.getFragmentManager(), null, 109, ApplicationDelegate.getString(R.string.Enter_Passcode),
                    null, R.string.Unlock);
            this.listener.showDialog(f);
        }
    }

    @com.squareup.otto.Subscribe
    public void processEvent(Event e) {
        switch (e.getCode()) {
            case 1:
                this.listener.hideLoading();
                break;
            case 109:
                String textInput = e.getBundle().getString("textInput");
                if (textInput != null && textInput.length() != 0) {
                    this.passcodeCache.savePasscode(textInput);
                    XeAgentViewModel.getInstance().sendCommand(this.computer, textInput);
                    this.passcodeCache.touchEntry();
                }
                this.listener.hideLoading();
                this.listener.showLoading();
                break;
        }
    }
}
