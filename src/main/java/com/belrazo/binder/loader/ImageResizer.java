package com.belrazo.binder.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class ImageResizer extends ImageResizerBase {

	/**
	 * Same as the four-argument overload with needAlpha false, which gives an immutable bitmap.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		return ImageResizer.decodeSampledBitmapFromFile(filename, reqWidth, reqHeight, false);
	}
	
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, boolean needAlpha) {

		// First we attempt to decode only the image bounds (without the image itself), just to get the
		// actual width and height. We then use these values to determine what the size of the scaled image
		// has to be.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass. It fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Now we determine how much to scale down the image
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
        if (needAlpha) {
            // A mutable bitmap is requested only when the caller needs alpha.
            options.inMutable = true;
        }

		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(filename, options);
		} catch (OutOfMemoryError e) {
			Log.e("ImageResizer", "decodeSampledBitmapFromFile()", e);
			// On OutOfMemoryError the method logs, requests a collection and returns null instead
			// of throwing.
			System.gc();
		}

		return bmp;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw width and height of image
		return calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
	}

	/**
	 * Returns a power of two, 1 when the image already fits. For example, 4000x3000 with a request
	 * of 400x300: the first loop gives 8, and the pixel loop raises it to 64 with 187500 pixels
	 * left. That is at most 0.85 of 240000, so the result is halved to 32.
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		// Raw width and height of image
		final int h = height;
		final int w = width;
		int inSampleSize = 1;

		if (h > reqHeight || w > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = h / 2;
			final int widthRatio = w / 2;

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			while ((heightRatio / inSampleSize) > reqHeight
					&& (widthRatio / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into the memory allocated for the
			// image. So we'll continue shrink by a factor of 2 just to be safe.
			long totalPixels = w * h / inSampleSize;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final long totalReqPixelsSize = reqWidth * reqHeight * 2;
			while (totalPixels > totalReqPixelsSize) {
				inSampleSize *= 2;
				totalPixels /= 2;
			}
			
			// This final halving can undo the last doubling, so the result may exceed twice the
			// requested pixel count.
			if (totalPixels <= (totalReqPixelsSize * 0.85)) {
				inSampleSize /= 2;
			}
		}
		
		return inSampleSize;
	}
}
