package com.talletia.moa.util;

import java.io.File;
import java.util.Comparator;

/**
 * Order of a folder listing: folders first, then by name, ignoring case.
 */
final class FileSortComparator implements Comparator<File> {
	public int compare(File f1, File f2) {
		if (f1.isDirectory() != f2.isDirectory()) {
			return f1.isDirectory() ? -1 : 1;
		}
		return f1.getName().compareToIgnoreCase(f2.getName());
	}
}
