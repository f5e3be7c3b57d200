/*
 * Shows four collapsible help entries, each with a checkbox whose checked state shows or hides its
 * answer. Tapping an entry's row toggles its checkbox, which fires onCheckedChanged. Row taps and
 * direct checkbox taps therefore go through the same show and hide path.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talletia.moa.R;

public class SysHelpActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox help1Check;
    private CheckBox help2Check;
    private CheckBox help3Check;
    private CheckBox help4Check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_help);
        bindViews();
    }

    private void bindViews() {
        help1Check = (CheckBox) findViewById(R.id.chk_help_1);
        help2Check = (CheckBox) findViewById(R.id.chk_help_2);
        help3Check = (CheckBox) findViewById(R.id.chk_help_3);
        help4Check = (CheckBox) findViewById(R.id.chk_help_4);

        // Listeners must be set before any row tap, because a row tap only changes the checkbox
        // and relies on this listener.
        help1Check.setOnCheckedChangeListener(this);
        help2Check.setOnCheckedChangeListener(this);
        help3Check.setOnCheckedChangeListener(this);
        help4Check.setOnCheckedChangeListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_help_1:
                // setChecked fires the listener registered in bindViews, which does the actual
                // showing or hiding.
                help1Check.setChecked(!help1Check.isChecked());
                break;
            case R.id.ll_help_2:
                help2Check.setChecked(!help2Check.isChecked());
                break;
            case R.id.ll_help_3:
                help3Check.setChecked(!help3Check.isChecked());
                break;
            case R.id.ll_help_4:
                help4Check.setChecked(!help4Check.isChecked());
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the matching answer; unchecked uses GONE, which removes it from the layout
        // so the entries below move up.
        switch (buttonView.getId()) {
            case R.id.chk_help_1:
                findViewById(R.id.tv_help_1).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.chk_help_2:
                findViewById(R.id.tv_help_2).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.chk_help_3:
                findViewById(R.id.tv_help_3).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.chk_help_4:
                findViewById(R.id.tb_help_4).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }

    }

}
