package filechooser.lib.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Replacement for the file chooser library's (not served) fragment: shows the device's storage as
 * a FileListView and reports selection changes to its SelectionListener. backDisabled turns off
 * going up by the back key for subclasses.
 */
public class FileChooserFragment extends Fragment implements FileListView.OnSelectionChangedListener {
	public interface SelectionListener {
		void onSelectionChanged(ArrayList<FileItem> list);
	}

	protected FileListView fileList;
	protected boolean backDisabled;
	private SelectionListener selectionListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fileList = new FileListView(getActivity(), Environment.getExternalStorageDirectory());
		fileList.setOnSelectionChangedListener(this);
		return fileList;
	}

	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	public void onSelectionChanged(ArrayList<FileItem> selected) {
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(selected);
		}
	}
}
