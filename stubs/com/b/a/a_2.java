package com.b.a;

import com.dropbox.client2.ProgressListener;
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
public class a_2<S extends AndroidAuthSession> {
	public enum f {
		ICON_32x32
	}

	public enum e {
		JPEG, PNG
	}

	/** A file or folder entry. */
	public static class c_2 {
		public long a;
		public boolean d;
		public String f;
		public String g;
		public String j;
		public boolean l;
		public List<c_2> n = new ArrayList<c_2>();

		/** The entry's file name, the last part of its path. */
		public String a() {
			if (g == null) {
				return null;
			}
			int slash = g.lastIndexOf('/');
			return slash >= 0 ? g.substring(slash + 1) : g;
		}
	}

	private final S session;

	public a_2(S session) {
		this.session = session;
	}

	public S a() {
		return session;
	}

	/** Metadata of path (with its children when list is set). */
	public c_2 a(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		throw new DropboxUnlinkedException();
	}

	/** Downloads path into out. */
	public void a(String path, String rev, OutputStream out, ProgressListener listener) throws DropboxException {
		throw new DropboxUnlinkedException();
	}

	/** Downloads a thumbnail of path into out. */
	public void a(String path, OutputStream out, f size, e format, ProgressListener listener) throws DropboxException {
		throw new DropboxUnlinkedException();
	}
}
