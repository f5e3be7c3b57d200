package filechooser.lib.ui;

/** Replacement for the file chooser library's (not served) settings: whether folder navigation is on. */
public class FileChooserConfig {
	private static boolean enabled = true;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}
}
