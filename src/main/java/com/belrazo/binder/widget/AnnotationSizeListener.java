package com.belrazo.binder.widget;

import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * Sets the stroke size of the tool the popup was opened for: progress 0 is size 1.
 */
class AnnotationSizeListener implements SeekBar.OnSeekBarChangeListener {
    final PageDetailControlPanel panel;
    final int resId;
    final TextView sizeView;

    AnnotationSizeListener(PageDetailControlPanel panel, int resId, TextView sizeView) {
        this.panel = panel;
        this.resId = resId;
        this.sizeView = sizeView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int size = progress + 1;
        sizeView.setText(String.valueOf(size));
        if (resId == R.drawable.annotation_draw_selected) {
            panel.setPenSize(size);
        } else if (resId == R.drawable.annotation_highlight_selected) {
            panel.setHighlightSize(size);
        } else if (resId == R.drawable.annotation_arrow_selected || resId == R.drawable.annotation_line_selected
                || resId == R.drawable.annotation_oval_selected || resId == R.drawable.annotation_rect_selected) {
            panel.setArrowSize(size);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (panel.panelListener != null) {
            panel.panelListener.onToolSettingsChanged(resId, seekBar.getProgress() + 1);
        }
    }
}
