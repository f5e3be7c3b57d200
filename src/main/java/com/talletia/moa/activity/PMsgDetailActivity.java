/*
 * Opens a Cordova message detail screen with its progress bar shown at start.
 */
package com.talletia.moa.activity;

import android.os.Bundle;

public class PMsgDetailActivity extends BaseCordoaActivity{
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setProgressVisible(true);  //显示进度条
	}
}
