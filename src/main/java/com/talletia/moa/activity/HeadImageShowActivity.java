/*
 * Shows the head image for the jid extra at full size and closes on any touch. When a head record
 * with an original-image path exists, the big head is shown first under a cancelable loading
 * dialog while BitmapUtils fetches the original path. HeadImageLoadListener receives that load's
 * result. Without a record or path, the default head icon is shown.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.talletia.moa.R;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.model.HeadInfoList;
import com.talletia.moa.util.HeadImageLoader;

public class HeadImageShowActivity extends Activity {
	private ImageView imageView;
	private String userJid;
	private Context context;
	private BitmapUtils imageLoader = null;
	private BitmapDisplayConfig configtwo = null;
	ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headimageshower);
		context = this;
		userJid = getIntent().getStringExtra("jid");

		configtwo = HeadImageLoader.createDefaultConfig(R.drawable.icon_default_header, context);
		// A null loading drawable keeps the big head visible while the original loads, instead of
		// a placeholder.
		configtwo.setLoadingDrawable((Drawable) null);
		imageView = (ImageView) findViewById(R.id.imageshower);
		HeadInfo headInfo = HeadInfoList.getInstance().getHeadByUserJid(userJid);
		if (headInfo == null) {
			imageView.setImageResource(R.drawable.icon_default_header);
		} else {
			String pathOrgin = headInfo.getPath_orgin();
			if (!TextUtils.isEmpty(pathOrgin)) {
				loadingDialog = new ProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.dialog_title_remove));
				loadingDialog.setCancelable(true);
				// The big head fills the view first, so something is visible until the original
				// image arrives.
				HeadImageLoader.displayBigHead(userJid, imageView, context);
				loadingDialog.show();
				imageLoader = new BitmapUtils(context);
				imageLoader.display(imageView,HeadInfoList.getInstance().getHeadByUserJid(userJid).getPath_orgin(), configtwo,
						new HeadImageLoadListener(this));
			} else {
				imageView.setImageResource(R.drawable.icon_default_header);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event, including the first down event, closes the screen.
		finish();
		return true;
	}

}
