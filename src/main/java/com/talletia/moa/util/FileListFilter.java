package com.talletia.moa.util;

import java.io.File;
import java.io.FileFilter;

/**
 * The entries a folder listing shows: folders and files, not hidden ones.
 */
final class FileListFilter implements FileFilter {
	public boolean accept(File file) {
		return !file.getName().startsWith(".") && (file.isDirectory() || file.isFile());
	}
}
