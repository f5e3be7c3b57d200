package com.belrazo.binder.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.widget.uitableview.model.IndexPath;

/**
 * What a cell view reports about the clicks on its parts.
 */
public interface CellEventListener {
    void onCellClick(View view, IndexPath indexPath);

    boolean onCellLongClick(View view, IndexPath indexPath);
}
