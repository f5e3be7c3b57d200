package com.belrazo.binder.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.widget.uitableview.model.IndexPath;

public interface CellClickListener {
    void onCellClick(View view, IndexPath indexPath);
}
