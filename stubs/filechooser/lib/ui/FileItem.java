package filechooser.lib.ui;

import java.io.File;

/** Replacement for the file chooser library's entry: one file or folder. */
public class FileItem {
	public final String path;
	public final String name;
	public final boolean isDirectory;

	public FileItem(File file) {
		this.path = file.getAbsolutePath();
		this.name = file.getName();
		this.isDirectory = file.isDirectory();
	}
}
