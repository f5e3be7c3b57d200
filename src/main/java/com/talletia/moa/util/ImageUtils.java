/*
 * Bitmap helpers for an Android app. Decoding methods first read the image bounds with
 * inJustDecodeBounds, pick an inSampleSize through calculateSampleSize and computeRawSampleSize,
 * then decode for real. compressImageFile and decodeAndRotateToFile chain decoding, rotation or
 * JPEG quality selection into a new file under BaseUtil.imgDir. The setViewSize methods fit a
 * view's layout params to an image's aspect ratio, and the drawing methods mask one bitmap with a
 * rounded rectangle or a nine-patch. rotateBitmap and saveBitmapAsJpeg recycle the bitmap they are
 * given, and rotateBitmapByExif does so when it rotates.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	
	/**
	 * Returns true only after the whole stream is written and both streams are closed; a
	 * FileNotFoundException or IOException leaves it false.
	 */
	public static boolean copyStreamToFile(InputStream stream,String file){
		boolean result = false;
		try {  
	        FileOutputStream fs = new FileOutputStream(file);  
	        byte[] buffer = new byte[1024];  
	        int byteread = 0;
	        while ((byteread = stream.read(buffer)) != -1) {  
	            fs.write(buffer, 0, byteread);  
	        }  
	        fs.flush();  
	        fs.close(); 
	        stream.close();  
	        result = true;
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
		return result;
	}
	
	public static int calculateSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeRawSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		// Rounds the raw factor up to a power of two while it is at most 8, and above 8 up to the
		// next multiple of 8: 3 gives 4, 5 gives 8, 9 gives 16, 17 gives 24; a raw factor of 1 or
		// less gives 1.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}
	
	public static int computeRawSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Smallest factor that brings the pixel count within maxNumOfPixels: a 4000x3000 image
		// with a limit of 1,000,000 gives ceil(sqrt(12)) = 4; -1 means no limit and gives 1.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		// Largest factor that keeps both sides at least minSideLength, rounded down; -1 means no
		// minimum and is carried through as -1.
		int upperBound = (minSideLength == -1) ? minSideLength : (int) Math
				.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int sampleSize;
		// A minimum side wins when it allows at least lowerBound; otherwise the pixel limit
		// decides, which is always the case when minSideLength is -1 because upperBound is then
		// -1.
		if (upperBound >= lowerBound) {
			if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
				sampleSize = 1;
			} else if (minSideLength != -1) {
				sampleSize = upperBound;
			} else {
				sampleSize = lowerBound;
			}
		} else {
			sampleSize = lowerBound;
		}
		return sampleSize;
	}

	public static Bitmap rotateBitmap(Bitmap source, float angle){
		int width = source.getWidth();
		int height = source.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Filtering is on, and the result takes the rotated bounds, so 90 degrees swaps width and
		// height.
		Bitmap targetbitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
		// The source is recycled, so the caller must not draw or reuse the bitmap passed in.
		if((source != null) && !source.isRecycled()){
			source.recycle();
			Log.e("freeBitmap" , "=============recycle bitmap3333=======");
		}
		return targetbitmap;
	}

	public static Bitmap scaleBitmap(Bitmap source, double newWidth){
		int width = source.getWidth();
		int height = source.getHeight();
		float scaleWidth = (float) newWidth / width;
		// Height keeps the aspect ratio and is truncated before the integer division: 800x600
		// scaled to 400 gives 240000 / 800 = 300, so both scale factors are 0.5.
		int newHeight = (int)(height * newWidth) / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, (float) newHeight / height);
		Bitmap bitmap =  Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
		return bitmap;
	}

	/**
	 * Returns path whether or not writing succeeded; the finally block recycles the bitmap, then
	 * flushes and closes the stream.
	 */
	public static String saveBitmapAsJpeg(String path , Bitmap bitmap, int quality){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
			try {
				if((bitmap != null) && !bitmap.isRecycled()){
					bitmap.recycle();
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		return path;
	}

	public static String compressImageFile(String filePath, double maxSize) {
		String path = BaseUtil.imgDir + System.currentTimeMillis() + ".jpg";
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: decodeFile returns no bitmap here and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		// 防止图片过大加载到内存导致OOM错误
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;
		int scale = 1;
		int f = Math.max(w, h);
		if (f > maxSize) {
			// The sample factor is the longest side divided by maxSize, rounded up: a 4000-pixel
			// side with maxSize 1280 gives ceil(3.125) = 4.
			scale = (int) Math.ceil(f / maxSize);
		}
		options.inSampleSize = scale > 0 ? scale : 1;
		// Quality follows the source file's size on disk, not the decoded size.
		int quality = getJpegQualityForFile(filePath);
		bitmap = BitmapFactory.decodeFile(filePath, options);
		return saveBitmapAsJpeg(path, bitmap, quality);
	}


	public static String saveBitmapToTempFile(Bitmap bitmap) {
		String path = BaseUtil.imgDir + System.currentTimeMillis() + ".jpg";
		return saveBitmapAsJpeg(path, bitmap, 100);
	}


	/**
	 * 根据文件大小选择JPEG压缩质量
	 */
	public static int getJpegQualityForFile(String filePath) {
		// Thresholds are strict: above 4 MiB gives 30, above 3 MiB 40, above 2 MiB 50, otherwise
		// 60, so exactly 2 MiB gets 60 and 3.5 MiB gets 40.
		long fileSize = FileUtil.getFileSize(filePath);
		int quality;
		if(fileSize > 4*1024*1024) {
			quality = 30;
		}
		else if (fileSize > 3*1024*1024){

			quality = 40;
		}
		else if (fileSize > 2*1024*1024){

			quality = 50;
		}
		else{
			quality = 60;
		}
		return quality;
	}

	public static Bitmap decodeScaledBitmap(String filePath,int maxWidth){
		  BitmapFactory.Options options=new BitmapFactory.Options();  
	        options.inJustDecodeBounds = true;  
	        BitmapFactory.decodeFile(filePath, options);  
	        int image_width = options.outWidth;  
	        int image_height = options.outHeight;  
	        // Bounds of 1 or less, including a failed bounds decode, skip the setup;
	        // inJustDecodeBounds then stays true, so the decode below returns no bitmap.
	        if(image_height<=1||image_width<=1){
	        }else{
	        	int target_width = maxWidth;
	        	// The pixel budget is maxWidth times the scaled height: a 4000x3000 image with
	        	// maxWidth 1000 gives 1000x750 = 750000 pixels, a raw factor of sqrt(16) = 4 and a
	        	// sample size of 4.
	        	int target_height = image_height * maxWidth / image_width;
	        	
	            options.inJustDecodeBounds = false;  
	            // A 12 KB scratch buffer the decoder uses while reading.
	            options.inTempStorage = new byte[12 * 1024];  
	            options.inSampleSize= calculateSampleSize(options,-1, target_width*target_height);  
	        }  
	        Bitmap bmp=null;  
	        try{  
	            bmp = BitmapFactory.decodeFile(filePath, options); 
	        }catch(OutOfMemoryError e){  
	            e.printStackTrace();  
	        }
			return bmp;
		
	}
	
	/**
	 * Resource counterpart of decodeScaledBitmap: the bounds come from decoding the resource with
	 * inJustDecodeBounds, and the sample size is always set.
	 */
	public static Bitmap decodeResourceScaled(int resId,int maxWidth,Context context){
		  BitmapFactory.Options options=new BitmapFactory.Options();  
	        options.inJustDecodeBounds = true;  
	        Bitmap bmp_image = BitmapFactory.decodeResource(context.getResources(), resId, options);
	        int image_width = options.outWidth;  
	        int image_height = options.outHeight;  
	        System.out.println("bmp_image"+image_width+"height---"+image_height);
	        	int target_width = maxWidth;
	        	int target_height = image_height * maxWidth / image_width;
	        	
	            options.inJustDecodeBounds = false;  
	            options.inSampleSize= calculateSampleSize(options,-1, target_width*target_height);  
	        Bitmap bmp=null;  
	        try{  
	            bmp = BitmapFactory.decodeResource(context.getResources(),resId, options); 
	        }catch(OutOfMemoryError e){  
	            e.printStackTrace();  
	        }
			return bmp;
		
	}
	
	/**
	 * Decodes the resource at twice the target width, then scales it down exactly to maxWidth. The
	 * intermediate bitmap is recycled afterwards unless it is the bitmap returned.
	 */
	public static Bitmap decodeResourceThumbnail(int resId, int maxWidth,
			Context context) {
		Bitmap result = null;
		Bitmap bmp_image = null;
		// Decodes at twice maxWidth so that scaleBitmap then reduces it to exactly maxWidth, with
		// the height kept in proportion.
		int orginWidth = 2 * maxWidth;
		try {
			bmp_image = decodeResourceScaled(resId, orginWidth, context);
			result = scaleBitmap(bmp_image, maxWidth);
			if (result != bmp_image) {
				bmp_image.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void setViewSizeFromImage(View view,String filePath,int maxWidth){
		  BitmapFactory.Options options=new BitmapFactory.Options();  
	        options.inJustDecodeBounds = true;  
	        BitmapFactory.decodeFile(filePath, options);  
	        int image_width = options.outWidth;  
	        int image_height = options.outHeight;  
	        // When the bounds decode fails or gives sides of 1 or less, the view keeps its current
	        // size.
	        if(image_height<=1||image_width<=1){
	        }else{
	        	int target_width = maxWidth;
	        	// Width is fixed to maxWidth and height is scaled by integer division: a 600x900
	        	// image at 300 gives 300 * 900 / 600 = 450.
	        	int target_height = image_height * maxWidth / image_width;
	        	ViewGroup.LayoutParams lp = view.getLayoutParams();
	        	lp.width = target_width;
	        	lp.height = target_height;
	        	view.setLayoutParams(lp);
	        }  
	}
	
	public static void setViewSizeFromImageMin(View view,String filePath,int maxWidth,int defaultHeight){
		  BitmapFactory.Options options=new BitmapFactory.Options();  
	        options.inJustDecodeBounds = true;  
	        BitmapFactory.decodeFile(filePath, options);  
	        int image_width = options.outWidth;  
	        int image_height = options.outHeight;  
	        if(image_height<=1||image_width<=1){
	        }else{
	        	int target_width = maxWidth;
	        	int target_height = image_height * maxWidth / image_width;
	        	ViewGroup.LayoutParams lp = view.getLayoutParams();
	        	lp.width = target_width;
	        	// Enforces a minimum height: a 1000x200 image at width 300 gives 60, which is
	        	// raised to defaultHeight when that is larger.
	        	if(target_height < defaultHeight ) {
	        		target_height = defaultHeight;
	        	}
	        	lp.height = target_height;
	        	view.setLayoutParams(lp);
	        }  
	}
	
	
	public static void setViewSizeFromDrawable(View view,Drawable drawable,int maxWidth){
		if(view == null || drawable == null || drawable.getBounds() == null) {
			return;
		}
		int image_width = drawable.getIntrinsicWidth();  
        int image_height = drawable.getIntrinsicHeight();
        // A positive maxWidth scales the height by the drawable's intrinsic aspect ratio;
        // otherwise the view takes the intrinsic size unchanged.
        if(maxWidth >0 ){
        	int target_width = maxWidth;
        	int target_height = image_height * maxWidth / image_width;
        	ViewGroup.LayoutParams lp = view.getLayoutParams();
        	lp.width = target_width;
        	lp.height = target_height;
        	view.setLayoutParams(lp);
        }else{
        	ViewGroup.LayoutParams lp = view.getLayoutParams();
        	lp.width = image_width;
        	lp.height = image_height;
        	view.setLayoutParams(lp); 
        }
	}
	
	public static void setViewSizeFromDrawableMin(View view,Drawable drawable,int maxWidth,int defaultHeight){
		if(view == null || drawable == null || drawable.getBounds() == null) {
			return;
		}
		int image_width = drawable.getIntrinsicWidth();  
        int image_height = drawable.getIntrinsicHeight();
        if(maxWidth >0 ){
        	int target_width = maxWidth;
        	int target_height = image_height * maxWidth / image_width;
        	ViewGroup.LayoutParams lp = view.getLayoutParams();
        	lp.width = target_width;
        	  // Same minimum-height rule as setViewSizeFromImageMin; the intrinsic-size branch
        	  // does not apply it.
        	  if(target_height < defaultHeight ) {
              	target_height = defaultHeight;
              }
        	lp.height = target_height;
        	view.setLayoutParams(lp);
        }else{
        	ViewGroup.LayoutParams lp = view.getLayoutParams();
        	lp.width = image_width;
        	lp.height = image_height;
        	view.setLayoutParams(lp); 
        }
	}
	
	
	public static Bitmap toRoundedCorners(Bitmap bitmap){
		Bitmap roundedCornerBitmap = null;
		int width = 0;
		int height = 10;
		if(bitmap != null){
			try {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				// A new ARGB_8888 bitmap of the same size keeps an alpha channel so the cut
				// corners can be transparent; the input bitmap is left as it is.
				roundedCornerBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(roundedCornerBitmap);
				final Paint paint = new Paint();
				paint.setAntiAlias(true);
				final Rect rect = new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight());
				final RectF rectF = new RectF(rect);
				final float roundPx = 10;
				// Clears to transparent, then draws a rounded rectangle with a 10-pixel radius as
				// the mask.
				canvas.drawARGB(0, 0, 0, 0);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
				// SRC_IN keeps source pixels only where the mask was drawn, cutting the corners;
				// null comes back on null input or any exception.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
			} catch (Exception e) {
				roundedCornerBitmap = null;
				e.printStackTrace();
			}

		}
		return roundedCornerBitmap;
	}
	
	
	/**
	 * Stretches the nine-patch resource across all of dstbmp, then draws srcbmp with SRC_IN so it
	 * appears only where the nine-patch has pixels. srcbmp is scaled to dstbmp's width and, when
	 * shorter, centred vertically. Nothing is drawn if the resource does not decode.
	 */
	public static void drawNinePatchOnBitmap(Context context,int resId,Bitmap srcbmp,Bitmap dstbmp,int padding){
		Canvas canvas=new Canvas(dstbmp);//宿主位图  
        Paint paint=new Paint();  
       
        Bitmap srcsmpBitmap = null;
        srcsmpBitmap = BitmapFactory.decodeResource(context.getResources(),resId);  
        if(srcsmpBitmap!=null){  
              
        Rect srcRect1=new Rect();//原位图尺寸   
  
        srcRect1.right=srcbmp.getWidth();  
        srcRect1.bottom=srcbmp.getHeight();  
          
        Rect dstRect=new Rect();//变形尺寸   
        dstRect.right=dstbmp.getWidth();  
        dstRect.bottom=dstbmp.getHeight();  
          
        Rect temDstRect=new Rect();//变形尺寸   
        temDstRect.right=dstbmp.getWidth();  
        temDstRect.bottom=dstbmp.getHeight();  
          
        if(srcRect1.right!= dstRect.right){  
            // Height after fitting the source to the destination width: a 200x100 source into
            // 400x400 gives 100 * 400 / 200 = 200, then top = (400 - 200) / 2 = 100 and bottom =
            // 300.
            temDstRect.bottom=srcRect1.bottom*dstRect.right/srcRect1.right;  
        }  
        if(temDstRect.bottom<dstRect.bottom){  
            temDstRect.top=(dstRect.bottom-temDstRect.bottom)/2;  
            temDstRect.bottom = temDstRect.top + temDstRect.bottom;  
        }  
          
        NinePatch ninePatch1=new NinePatch(srcsmpBitmap, srcsmpBitmap.getNinePatchChunk(),null);  
          
        Canvas bitmapCanvas = new Canvas(dstbmp);  
        Paint paint1 = new Paint();  
        Path thePath = new Path();  
        paint1.setAntiAlias(true);  
        bitmapCanvas.drawPath(thePath, paint1);  
          
        ninePatch1.draw(canvas, dstRect);//第一个参数是装载变形的容器，第二个参数是让位图变至该范围  
          
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
         // A scaled height that fills or exceeds the destination stretches the source to the whole
         // destination instead, so its aspect ratio is not kept.
         if(temDstRect.bottom<dstRect.bottom){  
            canvas.drawBitmap(srcbmp, srcRect1, temDstRect, paint);  
         }else{  
            canvas.drawBitmap(srcbmp, srcRect1, dstRect, paint);
         }  
    } 
	}
	
	/**
	 * Same composite as drawNinePatchOnBitmap, taking the source bitmap from a BitmapDrawable.
	 */
	public static void drawNinePatchWithDrawable(Context context,int resId,BitmapDrawable drawable,Bitmap dstbmp){
		
		Canvas canvas = new Canvas(dstbmp);// 宿主位图
		Paint paint = new Paint();

		Bitmap srcbmp = drawable.getBitmap();
		Bitmap srcsmpBitmap = null;
		srcsmpBitmap = BitmapFactory.decodeResource(context.getResources(),
				resId);
		if(srcsmpBitmap!=null){
		

		Rect srcRect1=new Rect();//原位图尺寸   
        
        srcRect1.right=srcbmp.getWidth();  
        srcRect1.bottom=srcbmp.getHeight();  
        
        Rect dstRect=new Rect();//变形尺寸   
        dstRect.right=dstbmp.getWidth();  
        dstRect.bottom=dstbmp.getHeight();  
        
        Rect temDstRect=new Rect();//变形尺寸   
        temDstRect.right=dstbmp.getWidth();  
        temDstRect.bottom=dstbmp.getHeight();  
        
        if(srcRect1.right!= dstRect.right){  
            temDstRect.bottom=srcRect1.bottom*dstRect.right/srcRect1.right;  
        }  
        if(temDstRect.bottom<dstRect.bottom){  
        	temDstRect.top=(dstRect.bottom-temDstRect.bottom)/2;  
        	temDstRect.bottom = temDstRect.top + temDstRect.bottom;  
        }  
        
        NinePatch ninePatch1=new NinePatch(srcsmpBitmap, srcsmpBitmap.getNinePatchChunk(),null);  
        
        ninePatch1.draw(canvas, dstRect);//第一个参数是装载变形的容器，第二个参数是让位图变至该范围  
        
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
         if(temDstRect.bottom<dstRect.bottom){  
            canvas.drawBitmap(srcbmp, srcRect1, temDstRect, paint);  
         }else{  
            canvas.drawBitmap(srcbmp, srcRect1, dstRect, paint);
         }  
	
		}
}
	
	 public static String decodeAndRotateToFile(String filePath, int maxWidth) {  
	        // An empty path or a non-positive width gives null; when BaseUtil.getImageRotation
	        // returns 0 or less, the same path comes back and nothing is rewritten.
	        if(TextUtils.isEmpty(filePath) || maxWidth <= 0){  
	            return null;  
	        }  
	          
	        int degree = BaseUtil.getImageRotation(filePath);  
	        if(degree <= 0){  
	            return filePath;  
	        }  
	          
	        // Downsampled to maxWidth before rotating; rotateBitmap recycles this decoded bitmap,
	        // and the rotated one is written as JPEG to a new img_ file whose path is returned.
	        Bitmap source = decodeScaledBitmap(filePath, maxWidth);  
	        if(source == null){  
	            return null;  
	        }  
	          
	        //旋转  
	        Bitmap bitmap = rotateBitmap(source, degree);  
	          
	        String dstFile = BaseUtil.imgDir + "img_" +  System.currentTimeMillis() + ".jpg";  
	        BaseUtil.saveBitmapToFile(bitmap, dstFile, Bitmap.CompressFormat.JPEG);  
	        return dstFile;  
	    }  

	public static Bitmap rotateBitmapByExif(Bitmap orignalBmp, String filePath){
		if(orignalBmp == null || filePath == null){
			return orignalBmp;
		}	
		int degree = BaseUtil.getImageRotation(filePath);
		// Only a positive degree rotates, and then the original is recycled and a new bitmap
		// returned; otherwise the input comes back unchanged, as it also does for a null bitmap or
		// path.
		if(degree > 0){
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap newBitmap = Bitmap.createBitmap(orignalBmp,0,0,orignalBmp.getWidth(),orignalBmp.getHeight(),matrix,true);
			orignalBmp.recycle();
			return newBitmap;
		} else {
			return orignalBmp;
		}
		
	}

}
