/*
 * Shows the signed-in user's profile and lets the user replace the head picture or edit single
 * fields. Field values come from the private "moaShared" preferences under keys made of the user
 * id plus a field name such as "email". onClick stores that field name in infoType and opens an
 * editor with request code 0, and onActivityResult re-reads the same key when the editor returns.
 * A new head picture comes from the camera (request 2, then a crop that returns as 1) or from the
 * gallery (1 or 4097, by platform version); it is shown rounded and reveals the submit button,
 * which starts HeadUploadThread behind a progress dialog.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.PathSelect;

import java.io.File;
import java.io.FileNotFoundException;

public class SysPersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private SharedPreferences preferences;
	private ImageView headImage;
	private TextView signText;
	private TextView nicknameText;
	private TextView telephoneText;
	private TextView phoneText;
	private TextView partText;
	private TextView addressText;
	private TextView emailText;
	/**
	 * Field name of the editor last opened. It must stay set until the request-0 result arrives,
	 * because onActivityResult uses it both as the key suffix and to choose which TextView to
	 * refresh.
	 */
	private String infoType;
	/**
	 * Last decoded picture. A result that yields nothing, such as missing extras or a failed
	 * lookup, leaves the previous bitmap here, and that bitmap is then shown again.
	 */
	Bitmap headBitmap;
	private View popupParent;
	private PopupWindow popupWindow;
	/**
	 * File that the camera or the pre-KitKat picker writes into. When it is set, the crop result
	 * is read back from this file instead of from the "data" extra.
	 */
	private Uri photoUri;
	/**
	 * Set from headBitmap at each accepted picture result; it keeps the picture before rounding.
	 */
	private Bitmap selectedBitmap;
	

	/**
	 * Gets 0 (upload failed) or 1 (uploaded) from HeadUploadThread. The request codes that
	 * onActivityResult handles are another set: 0 is a field edit, 2 is a camera capture, 1 is a
	 * crop result and 4097 is a gallery pick on KitKat and later.
	 */
	Handler handler = new PersonalInfoEditHandler(this);

	/**
	 * Every dialog id gets the same progress dialog, and touches outside it do not close it;
	 * onClick shows id 0 before it starts the upload.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setMessage(getString(R.string.str_personal_info_edit_loading));
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_personal_info);
		// The window's decor view is used only as the anchor view passed to showAtLocation for
		// the picture popup.
		popupParent = getWindow().getDecorView();
		initViews();
	}

	/**
	 * Fills each field from preferences, with an empty string as the default. It builds the
	 * picture popup once for reuse and registers the header bar as the click target that opens it.
	 */
	private void initViews() {
		headImage = (ImageView) findViewById(R.id.iv_header);

		UserInfo.getInstance().getLocalHeadPath();

		HeadImageLoader.displayBigHead(UserInfo.getInstance().getUserjid(),
				headImage, mContext);

		signText = (TextView) findViewById(R.id.sign_txt);
		preferences = getSharedPreferences("moaShared", MODE_PRIVATE);
		signText.setText(preferences.getString(UserInfo.getInstance()
				.getUserId()
				+ "sign_name", ""));
		nicknameText = (TextView) findViewById(R.id.nickname_txt);
		nicknameText.setText(UserInfo.getInstance().getNickname());
		telephoneText = (TextView) findViewById(R.id.telephone_txt);
		telephoneText.setText(preferences.getString(UserInfo.getInstance()
				.getUserId()
				+ "telephone", ""));
		phoneText = (TextView) findViewById(R.id.phone_txt);
		phoneText.setText(preferences.getString(UserInfo.getInstance()
				.getUserId()
				+ "mobilephone", ""));
		partText = (TextView) findViewById(R.id.partname_txt);
		partText.setText(preferences.getString(UserInfo.getInstance()
				.getUserId()
				+ "part", ""));
		addressText = (TextView) findViewById(R.id.adress_txt);
		addressText.setText(preferences.getString(
				UserInfo.getInstance().getUserId() + "address", ""));
		emailText = (TextView) findViewById(R.id.emial_txt);

		emailText.setText(preferences.getString(
				UserInfo.getInstance().getUserId() + "email", ""));

		
		View contentView = LayoutInflater.from(this).inflate(R.layout.select_head_pic_view, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// setOutsideTouchable lets outside touches dismiss the popup on older platform versions
		// only when a background drawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		
		findViewById(R.id.heard_bar).setOnClickListener(this);

	}

	/**
	 * Only RESULT_OK results are handled, so a cancelled camera, crop, picker or editor changes
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && requestCode == 1) {
			// The submit button appears only after a new picture has been chosen, whether from a
			// crop result or from the KitKat gallery pick.
			findViewById(R.id.btn_sumbit).setVisibility(View.VISIBLE);
			
			// With an output file set, the cropper wrote into it and the picture is decoded from
			// that file. Otherwise the cropper returned the bitmap inline under "data".
			if(photoUri!=null){
				headBitmap = decodeUri(photoUri);
			}else{
				
				if(data != null){
					headBitmap = data.getParcelableExtra("data");
				}
				
			}
			selectedBitmap = headBitmap;
			
			
			// Only the rounded copy is displayed. When rounding gives no bitmap, the default
			// header drawable is shown instead.
			Bitmap bitmap = com.talletia.moa.util.ImageUtils.toRoundedCorners(selectedBitmap);
			
			if(bitmap != null){
				Drawable drawable = new BitmapDrawable(bitmap);
				headImage.setImageDrawable(drawable);
			}else{
				headImage.setImageResource(R.drawable.icon_default_header);
			}
		}else if(Activity.RESULT_OK == resultCode && requestCode == 4097){
			findViewById(R.id.btn_sumbit).setVisibility(View.VISIBLE);
			if(data != null){
				try {
					String[] CONTENT = new String[]{MediaStore.Images.ImageColumns.DATA};
					
					Uri mPhotoUri = data.getData();
					// managedQuery leaves closing the cursor to the activity.
					Cursor cur = managedQuery(mPhotoUri, CONTENT, null, null, null);
					if(cur != null && cur.moveToFirst()){
						
						int index = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			        	String path = cur.getString(index);
			        	headBitmap = com.talletia.moa.util.ImageUtils.decodeScaledBitmap(path, headImage.getWidth());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			selectedBitmap = headBitmap;
			Bitmap bitmap = com.talletia.moa.util.ImageUtils.toRoundedCorners(selectedBitmap);
			
			if(bitmap != null){
				Drawable drawable = new BitmapDrawable(bitmap);
				headImage.setImageDrawable(drawable);
			}else{
				headImage.setImageResource(R.drawable.icon_default_header);
			}
		} else if (resultCode == RESULT_OK && requestCode == 0) {

			// Request 0 returns from either field editor. The new value is read back from
			// preferences rather than from the result intent, under the same user-id-plus-field
			// key that initViews used.
			String text = preferences.getString(UserInfo.getInstance()
					.getUserId()
					+ infoType, "");

			if ("sign_name".equals(infoType)) {
				signText.setText(text);
			} else if ("telephone".equals(infoType)) {
				telephoneText.setText(text);
			} else if ("mobilephone".equals(infoType)) {
				phoneText.setText(text);
			} else if ("part".equals(infoType)) {
				partText.setText(text);
			} else if ("address".equals(infoType)) {
				addressText.setText(text);
			} else if ("email".equals(infoType)) {
				emailText.setText(text);
			} else if ("nickName".equals(infoType)) {
				nicknameText.setText(text);
			}

		}else if (resultCode == RESULT_OK && requestCode == 2) {
			
			
			try{
				// Request 2 means the camera wrote its full picture to photoUri. That file is
				// passed to the system crop action for a square result, and the crop comes back as
				// request 1.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(photoUri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", com.talletia.moa.util.BaseUtil.dipToPx(this, 160f));
				intent.putExtra("outputY", com.talletia.moa.util.BaseUtil.dipToPx(this, 160f));
				intent.putExtra("outputFormat", "JPEG");// 图像输出格式
				intent.putExtra("noFaceDetection", true); // no face
															// detection
				if (photoUri != null) {
					// With a target file, the crop writes there and returns no inline bitmap, and
					// the request-1 branch relies on this. Without a target file, the bitmap comes
					// back in the "data" extra.
					intent.putExtra("return-data", false);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				} else {
					intent.putExtra("return-data", true);
				}

				startActivityForResult(intent, 1);
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this, "请重试", Toast.LENGTH_LONG).show();
			}


		}
	}

	/**
	 * Decodes the content at full size. It returns null when the content cannot be opened.
	 */
	public Bitmap decodeUri(Uri selectedImage) {

		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(selectedImage));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return bm;

	}

	/**
	 * Dispatches by view id. The picture entries dismiss the popup before they launch anything, so
	 * the popup is no longer showing when a result returns.
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_sumbit:
			
			// The progress dialog is shown before the thread starts, so it is already up before
			// any result can reach handler.
			showDialog(0);
			new HeadUploadThread(SysPersonalInfoActivity.this).start();
			
			break;
		case R.id.iv_header:
		case R.id.heard_bar:
			
			
			popupWindow.showAtLocation(popupParent, Gravity.BOTTOM, 0, 0);
			
			break;
		case R.id.rl_popup:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.cancle:
			popupWindow.dismiss();
			break;
		case R.id.take_photo: {
			popupWindow.dismiss();
			String image_dir = PathSelect.getImageDir();
			if (image_dir != null) {
				// The file name is the image directory plus the current time in milliseconds, so
				// each capture gets a new file. A null directory means there is nowhere to store
				// the picture, and a toast says so instead.
				String image_file = image_dir + System.currentTimeMillis()
						+ ".jpg";

				photoUri = Uri.fromFile(new File(image_file));

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				// Request 2 sends the capture on to the crop step.
				startActivityForResult(intent, 2);
			} else {
				Toast.makeText(mContext, R.string.nosdcard_savepic,
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case R.id.select_local_pic:
			
			popupWindow.dismiss();
			
			// KitKat and later use ACTION_PICK without crop extras and handle the result as 4097.
			// Older versions ask ACTION_GET_CONTENT to crop to a square and return directly as
			// request 1.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				Intent intent = new Intent(Intent.ACTION_PICK, null);
	
				intent.setType("image/*");
					
				
				intent.putExtra("return-data", true);
	
				startActivityForResult(intent, 4097);
			}else{
				
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", com.talletia.moa.util.BaseUtil.dipToPx(this, 160f));
				intent.putExtra("outputY", com.talletia.moa.util.BaseUtil.dipToPx(this, 160f));
				// Without an image directory, the picker is asked to return the bitmap inline
				// rather than write a file.
				String image_dir = PathSelect.getImageDir();
				if (image_dir != null) {
					String image_file = image_dir + System.currentTimeMillis()
							+ ".jpg";

					photoUri = Uri.fromFile(new File(image_file));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					intent.putExtra("return-data", false);
				}else{
					intent.putExtra("return-data", true);
				}
				
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.btn_info_sign:
			
			// Each field button stores its key suffix before it launches the editor, because the
			// result branch reads that suffix back.
			infoType = "sign_name";
			
			startInfoEditActivity();
			
			break;
		case R.id.btn_info_nickname:
			
			infoType = "nickName";
			startInfoEditActivity();
			
			break;
		case R.id.btn_info_telephone:
			infoType = "telephone";
			startInfoEditActivity();
			break;
		case R.id.btn_info_phone:
			// The mobile number is changed through ChangeContactActivity. It still uses request 0
			// and the "mobilephone" key, so the result refreshes phoneText.
			infoType = "mobilephone";
			startChangeContactActivity();
			break;
		case R.id.btn_info_adress:
			infoType = "address";
			startInfoEditActivity();
			break;
		case R.id.btn_info_email:
			infoType = "email";
			startInfoEditActivity();
			break;
		case R.id.btn_info_qrcode:
			
			Intent intent = new Intent(SysPersonalInfoActivity.this, MyQRCodeActivity.class);
			
			startActivity(intent);
			
			break;
			
		}
		
	}
	
	/**
	 * 启动修改信息Activity
	 */
	private void startInfoEditActivity(){
		// infoType goes out as "TYPE", so the editor loads and titles the same field that the
		// result branch refreshes.
		Intent intent = new Intent(SysPersonalInfoActivity.this,
				SysPersonalInfoEditActivity.class);
		intent.putExtra("TYPE", infoType);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * 启动修改联系方式Activity
	 */
	private void startChangeContactActivity(){
		// No TYPE extra is sent here; the result handling depends only on the infoType set before
		// this call.
		Intent intent = new Intent(SysPersonalInfoActivity.this,
				ChangeContactActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Back first closes the picture popup if it is showing, and leaves the screen only when no
	 * popup is open.
	 */
	@Override
	public void onBackPressed() {
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			super.onBackPressed();
		}
	}
}
