/*
 * Lets the user browse the file system downward from the parent of the external storage directory
 * and return one chosen file. loadFiles rebuilds the list for currentPath and installs a fresh
 * FileAdapter. List taps and the back key move currentPath down or up and reload. Choosing a
 * regular file finishes with RESULT_OK and the file's Uri as result data. Below the root, position
 * 0 is a placeholder "go back" row, which both onListItemClick and getView treat specially.
 */
package com.talletia.moa.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserActivity extends ListActivity {
	/**
	 * Static, so all instances share it. Each onCreate resets it, and every at-root check compares
	 * it with currentPath as strings.
	 */
	private static String rootPath;
	private String currentPath;
	private List<File> fileList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_file_select);
		rootPath = Environment.getExternalStorageDirectory().getParent();
		currentPath = rootPath;
		loadFiles();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public long getSelectedItemId() {
		return super.getSelectedItemId();
	}

	@Override
	public int getSelectedItemPosition() {
		return super.getSelectedItemPosition();
	}

	@Override
	public ListAdapter getListAdapter() {
		return super.getListAdapter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the root, the back key cancels the picker. Below it, the key climbs one directory
			// per press, so reaching the root takes one press per level.
			if (currentPath.equals(rootPath)) {
				setResult(RESULT_CANCELED);
				finish();
				return super.onKeyDown(keyCode, event);
			} else {
				currentPath = new File(currentPath).getParent();
				loadFiles();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FileAdapter filesAdapter = (FileAdapter) this.getListAdapter();
		if (filesAdapter != null) {
			// Below the root, position 0 is the placeholder, not a real entry, so it is handled
			// before getFile is consulted.
			if (!rootPath.equals(currentPath) && position == 0) {
				currentPath = new File(currentPath).getParent();
				loadFiles();
			} else {
				File file = filesAdapter.getFile(position);
				if (file.isFile()) {
					Uri uri = Uri.fromFile(file);
					setResult(RESULT_OK, new Intent().setData(uri));
					finish();
				} else {
					currentPath = file.getAbsolutePath();
					loadFiles();
				}
			}
		}
	}

	/**
	 * Returns the number of rows shown, including the placeholder, or -1 after an error toast when
	 * no File could be built. The shared list is cleared and refilled, then wrapped in a new
	 * adapter on each call.
	 */
	private int loadFiles() {
		File path = null;
		try {
			path = new File(currentPath);
		} catch (Exception e) {
		}

		if (path == null) {
			MOAApp.getMOAContext().showToast(R.string.str_file_read_error);
			return -1;
		} else {
			if (fileList != null) {
				fileList.clear();
			} else {
				fileList = new ArrayList<File>();
			}
			// Two batches fill the list, each sorted with FileUtil.comparator: first the entries
			// accepted by fileFilter, then those accepted by visibleFileFilter. listFiles returns
			// null for a directory it cannot read, which leaves that batch empty.
			File[] files = path.listFiles(FileUtil.fileFilter);
			if (files != null) {
				Arrays.sort(files, FileUtil.comparator);
				for (File file : files) {
					fileList.add(file);
				}
			}

			files = path.listFiles(FileUtil.visibleFileFilter);
			if (files != null) {
				Arrays.sort(files, FileUtil.comparator);
				for (File file : files) {
					fileList.add(file);
				}
			}

			if (!rootPath.equals(currentPath)) {
				// This File only supplies a display name taken from the localized label. Inserting
				// it at index 0 makes real entries start at position 1.
				File file = new File(getString(R.string.str_file_return_back));
				fileList.add(0, file);
			}

			FileAdapter fnAdapter = new FileAdapter(this, rootPath, currentPath);
			fnAdapter.setFiles(fileList);
			setListAdapter(fnAdapter);
		}
		return fileList.size();
	}

	static class FileAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		private String rootPath = "";
		private String currentPath = "";

		private List<File> files = new ArrayList<File>();

		@Override
		public Object getItem(int position) {
			return getFile(position);
		}

		/**
		 * Both paths are kept so getView can tell whether row 0 is the placeholder.
		 */
		public FileAdapter(Context ctx, String rootPath, String currentPath) {
			inflater = LayoutInflater.from(ctx);
			this.rootPath = rootPath;
			this.currentPath = currentPath;
		}

		public void setFiles(List<File> fs) {
			files = fs;
			notifyDataSetChanged();
		}

		public int getCount() {
			return files.size();
		}

		public File getFile(int position) {
			return files.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView when given one and rebinds the name and icon for every row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View fileItem;
			TextView nick;
			ImageView pic;
			if (convertView == null) {
				fileItem = inflater.inflate(R.layout.lv_item_file_choose, parent, false);
			} else {
				fileItem = convertView;
			}

			nick = (TextView) fileItem.findViewById(R.id.tv_name);
			pic = (ImageView) fileItem.findViewById(R.id.img_type);

			File file = getFile(position);
			nick.setText(file.getName());
			// The placeholder row always gets the directory icon, whatever its name.
			if (position == 0 && !rootPath.equals(currentPath)) {
				pic.setImageResource(R.drawable.icon_directory);
			} else {
				int picID = 0;
				if (!file.isDirectory()) {
					String name = file.getName();
					String suffix = null;
					// The icon depends on the text from the last dot onward, matched by prefix and
					// case-sensitively. For example, report.docx yields .docx and the Word icon,
					// a.tar.zip yields .zip, and REPORT.PDF gets the generic icon. A name with no
					// dot also gets the generic icon.
					int dot = name.lastIndexOf(".");
					if (dot >= 0) {
						suffix = name.substring(dot);
					}

					if (suffix == null) {
						picID = R.drawable.icon_file_other_none;
					} else if (suffix.startsWith(".doc")) {
						picID = R.drawable.icon_file_word_none;
					} else if (suffix.startsWith(".xls")) {
						picID = R.drawable.icon_file_excel_none;
					} else if (suffix.startsWith(".pdf")) {
						picID = R.drawable.icon_file_pdf_none;
					} else if (suffix.startsWith(".ppt")) {
						picID = R.drawable.icon_file_ppt_none;
					} else if (suffix.startsWith(".txt")) {
						picID = R.drawable.icon_file_txt_none;
					} else if (suffix.startsWith(".zip")) {
						picID = R.drawable.icon_file_zip_none;
					} else {
						picID = R.drawable.icon_file_other_none;
					}
				} else {
					picID = R.drawable.icon_directory;
				}

				pic.setImageResource(picID);
			}
			return fileItem;
		}
	}
}
