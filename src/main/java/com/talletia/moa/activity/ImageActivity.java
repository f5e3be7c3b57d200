/*
 * Shows an image file in a zoomable view, corrects its orientation and hands a saved copy back to
 * the caller. loadImage reads the file path from the "uri" extra and decodes the bitmap on the UI
 * thread. It then opens progress dialog 0 and starts ImageSaveTask. The task rotates the shared
 * bitmap field in the background, writes it as a JPEG and records savedPath. When it finishes, it
 * dismisses the dialog and displays the bitmap. onClick returns savedPath with RESULT_OK, or
 * deletes that copy on cancel when not in check mode, and onDestroy recycles both bitmaps.
 */
package com.talletia.moa.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.FileUtil;
import com.talletia.moa.util.ImageUtils;
import com.talletia.moa.view.DragImageView;

import java.io.File;

public class ImageActivity extends BaseActivity {
  
  /**
   * Static flag other classes can read without an instance: set to 1 once onCreate has started
   * loading, and reset to 0 in onDestroy.
   */
  public static int isVisible = 0;
  private Bitmap bitmap;
  /**
   * Written only by ImageSaveTask. It stays null when rotation is -1 or before the task has run,
   * and then btn_ok returns a null "uri" extra.
   */
  private String savedPath;
  private int screenWidth = 0;
  private int screenHeight = 0;
  DragImageView imageView;
  private ViewTreeObserver layoutObserver;
  private Bitmap originalBitmap;
  private boolean isCheck = false;
  int displayWidth;
  int displayHeight;
  int viewHeight;

  private int rotation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_image);

    DisplayMetrics outMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    // screenWidth is the target width that decodeScaledBitmap scales to in the non-check path, so
    // it must be set before loadImage runs.
    screenWidth = outMetrics.widthPixels;
    screenHeight = outMetrics.heightPixels;
    Log.d("ImageActivity","width:"+screenWidth+"    height:"+screenHeight);
    
    WindowManager wm = getWindowManager();
    displayWidth = wm.getDefaultDisplay().getWidth();
    displayHeight = wm.getDefaultDisplay().getHeight();
    loadImage();
    isVisible = 1;
 
  }

  private void loadImage() {
    // With a null path nothing is decoded and no dialog or task starts, so the view stays empty
    // while the layout listener is still attached.
    String uriStr = getIntent().getStringExtra("uri");
    FileUtil.getFileSize(uriStr);
    findViewById(R.id.image_top_relativelayout).bringToFront();
    imageView = (DragImageView) findViewById(R.id.iv_img);
    imageView.setmActivity(this);
    layoutObserver = imageView.getViewTreeObserver();
    layoutObserver.addOnGlobalLayoutListener(new ImageLayoutListener(this));
    
    if(uriStr!=null){
      // isCheck picks the decode path below and also decides whether cancelling deletes the saved
      // copy.
      isCheck=getIntent().getBooleanExtra("isCheck", false);
      if(isCheck){
        rotation = BaseUtil.getImageRotation(uriStr);
        // Decoded synchronously on the UI thread with bounds 640 by 1480 from decodeOptions,
        // before the background task takes over the bitmap.
        this.bitmap = BitmapFactory.decodeFile(uriStr,BaseUtil.decodeOptions(uriStr, 640, 1480));
        // Dialog id 0 is built by onCreateDialog as a ProgressDialog and is dismissed in
        // showResult.
        showDialog(0);
        new ImageSaveTask().execute(new String[] { uriStr });
      }else{
        findViewById(R.id.btn_ok).setVisibility(View.GONE);
        try {
          bitmap = ImageUtils.decodeScaledBitmap(uriStr,
              screenWidth);
        } catch (Exception e) {
          // Any decode exception is treated like a null result, so both end in the failure toast
          // below.
          this.bitmap = null;
          e.printStackTrace();
        }
        // On failure the activity finishes before any dialog or task is started, so showResult
        // never runs.
        if (bitmap == null) {
          Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
          finish();
          return;
        }
        showDialog(0);
        // In this branch rotation is read after decoding, in the other before; both happen before
        // the task reads the field.
        rotation = BaseUtil.getImageRotation(uriStr);
        new ImageSaveTask().execute(new String[] { uriStr });
      }
    }
  }

  @Override
  protected void onDestroy() {
    // originalBitmap is non-null only after a rotation ran; a recycled check avoids recycling
    // twice.
    if (originalBitmap != null && !originalBitmap.isRecycled()) {
      originalBitmap.recycle();
    }
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
    super.onDestroy();
    isVisible = 0;
  }

  public void onClick(View v) {
    // Every branch, including unknown ids, ends in finish(). Only btn_ok sets a result, so the
    // other paths leave the default result.
    switch (v.getId()) {
      case R.id.btn_ok://点击确定
        setResult(RESULT_OK, new Intent().putExtra("uri", savedPath));
        break;
      case R.id.btn_canncel://点击取消按钮
          // In check mode the written copy is kept on disk even on cancel.
          if(!isCheck && savedPath != null){
            new File(savedPath).delete();
          }
          break;
      default:
        break;
    }
    finish();

  }

  /**
   * Raw AsyncTask. The String[] argument is passed through to rotateAndSave, which works on the
   * outer bitmap field instead.
   */
  class ImageSaveTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
      return rotateAndSave((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
      showResult((String) result);
    }

    protected String rotateAndSave(String... params) {
      // A rotation of -1 skips both rotating and saving: the bitmap is shown as decoded and
      // savedPath stays null.
      if (rotation != -1) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        //保留原Bitmap，在onDestroy中回收
        originalBitmap = bitmap;
        // Example: a 90-degree matrix on a 640x480 bitmap yields a new 480x640 bitmap, filtered
        // because the last argument is true.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
            bitmap.getWidth(), bitmap.getHeight(),
            matrix, true);

        // The millisecond timestamp in the name gives separate files to saves made at different
        // times.
        String path = BaseUtil.imgDir + "img_" + System.currentTimeMillis() + ".jpg";
        savedPath = BaseUtil.saveBitmapToFile(bitmap, path,
            Bitmap.CompressFormat.JPEG);
      }
      // The result is null on every path, and showResult does not use it.
      return null;
    }

    protected void showResult(String result) {
      // Runs on the UI thread. dismissDialog(0) relies on showDialog(0) having been called, which
      // both loadImage branches do before execute.
      dismissDialog(0);
      imageView.setImageBitmap(bitmap);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Every dialog id gets a fresh ProgressDialog with no message set.
    return new ProgressDialog(this);
  }

}
