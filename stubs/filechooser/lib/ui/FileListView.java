package filechooser.lib.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Replacement for the file chooser library's list: the entries of one folder, folders first. A tap
 * on a folder opens it (when navigation is on); a tap on a file toggles its selection.
 */
public class FileListView extends ListView {
	public interface OnSelectionChangedListener {
		void onSelectionChanged(ArrayList<FileItem> selected);
	}

	private final File root;
	private File current;
	private final ArrayList<FileItem> selected = new ArrayList<FileItem>();
	private final ArrayAdapter<FileItem> adapter;
	private OnSelectionChangedListener listener;

	public FileListView(Context context, File root) {
		super(context);
		this.root = root;
		this.adapter = new ArrayAdapter<FileItem>(context, android.R.layout.simple_list_item_multiple_choice) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
				FileItem item = getItem(position);
				view.setText(item.isDirectory ? item.name + "/" : item.name);
				view.setChecked(isSelected(item));
				return view;
			}
		};
		setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileItem item = adapter.getItem(position);
				if (item.isDirectory) {
					if (FileChooserConfig.isEnabled()) {
						show(new File(item.path));
					}
				} else {
					toggle(item);
				}
			}
		});
		show(root);
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		this.listener = listener;
	}

	public List<FileItem> getSelectedFiles() {
		return new ArrayList<FileItem>(selected);
	}

	/** Goes to the parent folder; false when already at the root. */
	public boolean navigateUp() {
		if (current == null || current.equals(root) || current.getParentFile() == null) {
			return false;
		}
		show(current.getParentFile());
		return true;
	}

	private boolean isSelected(FileItem item) {
		for (FileItem s : selected) {
			if (s.path.equals(item.path)) {
				return true;
			}
		}
		return false;
	}

	private void toggle(FileItem item) {
		boolean removed = false;
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i).path.equals(item.path)) {
				selected.remove(i);
				removed = true;
				break;
			}
		}
		if (!removed) {
			selected.add(item);
		}
		adapter.notifyDataSetChanged();
		if (listener != null) {
			listener.onSelectionChanged(new ArrayList<FileItem>(selected));
		}
	}

	private void show(File folder) {
		current = folder;
		File[] files = folder.listFiles();
		adapter.clear();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File file : files) {
				if (!file.isHidden()) {
					adapter.add(new FileItem(file));
				}
			}
		}
	}
}
