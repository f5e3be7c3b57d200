/*
 * Shows the app list layout without a title bar; its view and data setup steps are empty.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.Window;

import com.talletia.moa.R;

public class GustureLockActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 必须在设置内容视图之前请求窗口特性
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_app_list);

        initViews();
        initData();
    }

    private void initViews() {
    }

    private void initData() {
    }
}
