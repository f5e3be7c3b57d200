/*
 * Row view with a title and a Switch, inflated from table_cell_switch; its getters and setters
 * read and write the title text and the checked state directly on those child views.
 */
package com.belrazo.binder.widget.uitableview.view;

import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.uitableview.model.IndexPath;

public class TableCellSwitchView extends TableCellBase {
    private TextView titleView;
    private Switch switchView;

    public TableCellSwitchView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both children follow the cell's enabled state, so a disabled cell also stops the user
        // from toggling the switch.
        titleView.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.switchView = (Switch) this.findViewById(R.id.btn_switch);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_switch;
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    public boolean isSwitchOn() {
        return this.switchView.isChecked();
    }

    public void setStateOn(boolean on) {
        // When the state actually changes, setChecked notifies any checked-change listener
        // registered on the switch, just as a user toggle would.
        this.switchView.setChecked(on);
    }
}
