package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.network.image.VersionHelper;

/**
 * Static about page: the app's name, its version and what it is; onClick, wired to the layout's
 * back button, closes the screen.
 */
public class SysAboutContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_about_content);
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.str_about_version, VersionHelper.getVersionName(this)));
    }

    public void onClick(View view) {
        finish();
    }
}
