package com.talletia.moa.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts only regular files whose names do not begin with a dot; directories are rejected.
 */
final class VisibleFileFilter implements FileFilter {
	public boolean accept(File file) {
		String name = file.getName();
		if (file.isFile() && !name.startsWith(".")) {
			return true;
		}
		return false;
	}
}
