/*
 * Describes one item listed by a storage provider, a file, folder or drive, with its name, size,
 * display date, provider path used for downloads and thumbnail state.
 */
package com.belrazo.binder.cloud.storage;

public class StorageEntry {
    public String name;
    public EntryType type;

    public boolean isFolder;

    public long size;
    public String modified;
    public String downloadUrl;
    public String mimeType;
    public boolean hasThumbnail;

    public Object tag;

    public String localPath;
    public boolean thumbnailRequested;

    public boolean selectable;

    public boolean isFolderEntry() {
        return isFolder;
    }

    public enum EntryType {
        ENTRY_FILE, ENTRY_FOLDER, ENTRY_DRIVE
    }
}
