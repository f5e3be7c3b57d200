package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Dropbox SDK's API client (a sign-in and cloud storage service, not
 * rebuilt). Its session is never linked here, so every call fails as unlinked.
 */
public class DropboxAPI<S extends AndroidAuthSession> {
	public enum ThumbSize {
		ICON_32x32
	}

	public enum ThumbFormat {
		JPEG, PNG
	}

	/** A file or folder entry. */
	public static class Entry {
		public long bytes;
		public boolean isDir;
		public String clientMtime;
		public String path;
		public String mimeType;
		public boolean thumbExists;
		public List<Entry> contents = new ArrayList<Entry>();

		/** The entry's file name, the last part of its path. */
		public String fileName() {
			if (path == null) {
				return null;
			}
			int slash = path.lastIndexOf('/');
			return slash >= 0 ? path.substring(slash + 1) : path;
		}
	}

	private final S session;

	public DropboxAPI(S session) {
		this.session = session;
	}

	public S getSession() {
		return session;
	}

	/** Metadata of path (with its children when list is set). */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		throw new DropboxUnlinkedException();
	}

	/** Downloads path into out. */
	public void getFile(String path, String rev, OutputStream out, ProgressListener listener) throws DropboxException {
		throw new DropboxUnlinkedException();
	}

	/** Downloads a thumbnail of path into out. */
	public void getThumbnail(String path, OutputStream out, ThumbSize size, ThumbFormat format, ProgressListener listener) throws DropboxException {
		throw new DropboxUnlinkedException();
	}
}
