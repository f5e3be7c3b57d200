package com.belrazo.binder.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.uitableview.listener.CellEventListener;
import com.belrazo.binder.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.widget.uitableview.model.IndexPath;

/**
 * The general table row: an image, a title, two subtitles or an editable one, an image and a
 * check box on the right, and an accessory (disclosure arrow, check mark or any drawable).
 */
public class SimpleTableCell extends BaseTableCellView {
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView subtitleView2;
    private EditText editableSubtitleView;
    private ImageView rightImageView;
    private CheckBox checkBox;
    private ImageView accessoryView;

    public SimpleTableCell(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        subtitleView2 = (TextView) findViewById(R.id.subtitle2);
        editableSubtitleView = (EditText) findViewById(R.id.et_subtitle);
        rightImageView = (ImageView) findViewById(R.id.right_image);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        accessoryView = (ImageView) findViewById(R.id.accessory);
        subtitleView.setVisibility(GONE);
        editableSubtitleView.setVisibility(GONE);
        rightImageView.setVisibility(GONE);
        checkBox.setVisibility(GONE);
        refreshBackground();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_v2;
    }

    @Override
    public void setInternalAccessoryListener(CellEventListener listener) {
        super.setInternalAccessoryListener(listener);
        accessoryView.setOnClickListener(listener == null ? null : new CellClickListener(this, listener));
        accessoryView.setOnLongClickListener(listener == null ? null : new CellLongClickListener(this, listener));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView2.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        if (resId == 0) {
            titleView.setText(null);
        } else {
            titleView.setText(resId);
        }
    }

    /** 0 hides the image. */
    public void setImage(int resId) {
        if (resId == 0) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(resId);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** Empty text hides the subtitle. */
    public void setSubtitle(String subtitle) {
        show(subtitleView, subtitle);
    }

    public void setSubtitle2(String subtitle) {
        show(subtitleView2, subtitle);
    }

    public TextView getSubtitleView2() {
        return subtitleView2;
    }

    public void setEditableSubtitle(String text) {
        editableSubtitleView.setVisibility(VISIBLE);
        editableSubtitleView.setText(text);
    }

    public EditText getEditableSubtitleView() {
        return editableSubtitleView;
    }

    /** 0 hides the right image. */
    public void setRightImage(int resId) {
        if (resId == 0) {
            rightImageView.setVisibility(GONE);
        } else {
            rightImageView.setVisibility(VISIBLE);
            rightImageView.setImageResource(resId);
        }
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setChecked(boolean checked) {
        checkBox.setVisibility(VISIBLE);
        checkBox.setChecked(checked);
    }

    public void setAccessory(AccessoryType type) {
        if (type == AccessoryType.DISCLOSURE) {
            setAccessory(R.drawable.cell_disclosure);
        } else if (type == AccessoryType.CHECKMARK) {
            setAccessory(R.drawable.cell_checkmark);
        } else {
            setAccessory(0);
        }
    }

    /** Any drawable as the accessory; 0 hides it. */
    public void setAccessory(int resId) {
        if (resId == 0) {
            accessoryView.setVisibility(GONE);
        } else {
            accessoryView.setVisibility(VISIBLE);
            accessoryView.setImageResource(resId);
        }
    }

    public ImageView getAccessoryView() {
        return accessoryView;
    }

    private static void show(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }
}
