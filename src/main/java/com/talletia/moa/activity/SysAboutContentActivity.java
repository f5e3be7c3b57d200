package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.View;

import com.talletia.moa.R;

/**
 * Static about page; onClick, wired to the layout's back button, closes the screen.
 */
public class SysAboutContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_about_content);
    }

    public void onClick(View view) {
        finish();
    }
}
