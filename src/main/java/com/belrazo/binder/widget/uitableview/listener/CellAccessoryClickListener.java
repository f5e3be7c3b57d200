package com.belrazo.binder.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.widget.uitableview.model.IndexPath;

public interface CellAccessoryClickListener {
    void onCellAccessoryClick(View parent, IndexPath indexPath);
}
