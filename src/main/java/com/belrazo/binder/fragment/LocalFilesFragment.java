/*
 * Local file picker built on the file chooser library's fragment. It listens for selection changes
 * to switch the right action-bar button between Cancel and Import, and routes the back key to
 * directory navigation. On Import it posts event 166 with the selected file paths and the caller's
 * REQUEST_FROM argument, then closes the stack activity.
 */
package com.belrazo.binder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import filechooser.lib.ui.FileChooserConfig;
import filechooser.lib.ui.FileChooserFragment;
import filechooser.lib.ui.FileItem;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.BaseStackActivity;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

public class LocalFilesFragment extends FileChooserFragment
        implements View.OnClickListener, FileChooserFragment.SelectionListener, BaseStackActivity.BackHandler, ActionBarConfigurerProvider {
    /**
     * Fetched in onViewCreated; stays null until then, and updateActionBar skips work while it is
     * null.
     */
    private ActionBarView actionBar;

    private enum ImportButtonAction {
        CANCEL,
        UPLOAD
    }

    @Nullable
    private String getRequestFrom() {
        String requestFrom = null;
        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            requestFrom = super.getArguments().getString("REQUEST_FROM");
        }
        return requestFrom;
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean isTablet) {
        return new LocalActionBarConfigurer(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.actionBar = ((MXStackActivity) getActivity()).getActionBarView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is set after the base setup, and the following update syncs the button with
        // any selection already present.
        super.setSelectionListener(this);
        if (fileList != null) {
            updateActionBar((List) fileList.getSelectedFiles());
        }
    }

    @Override
    public boolean consume() {
        // Returns navigateUp's result. When back is disabled, the chooser is disabled or there is
        // no file list, it returns false and the key is not consumed here.
        if (!backDisabled && FileChooserConfig.isEnabled() && fileList != null) {
            return this.fileList.navigateUp();
        }
        return false;
    }

    @Override
    public void onSelectionChanged(ArrayList<FileItem> list) {
        updateActionBar((List) list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            // The tag must be an ImportButtonAction, as set by updateActionBar, or the cast
            // throws.
            ImportButtonAction action = (ImportButtonAction) v.getTag();
            if (action == ImportButtonAction.CANCEL) {
                ActivityUtils.finishStackActivity(getActivity());
            } else if (action == ImportButtonAction.UPLOAD) {
                importSelectedFiles();
            }
        }
    }

    private void importSelectedFiles() {
        if (fileList != null) {
            // Event 166 carries the caller in its bundle and a List of path values as its extra,
            // in the order the chooser returns the selection. Example: two selected files yield a
            // two-element list of their paths.
            Event event = new Event(166);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", getRequestFrom());
            event.setBundle(bundle);
            List<FileItem> list = fileList.getSelectedFiles();
            List<Object> paths = new ArrayList<>();
            if (list != null) {
                for (FileItem file : list) {
                    paths.add(file.path);
                }
            }
            event.setExtra(paths);
            SharedInstances.getSharedInstance().post(event);
        }
        // Runs even when there is no file list, so the screen always closes after Import.
        ActivityUtils.finishStackActivity(getActivity());
    }

    private void updateActionBar(List<FileItem> files) {
        if (this.actionBar != null) {
            // A null or empty selection shows Cancel; one or more files show Import.
            if (files == null || files.isEmpty()) {
                this.actionBar.setRightButton(R.string.Cancel, ImportButtonAction.CANCEL);
            } else {
                this.actionBar.setRightButton(R.string.Import, ImportButtonAction.UPLOAD);
            }
        }
    }
}
