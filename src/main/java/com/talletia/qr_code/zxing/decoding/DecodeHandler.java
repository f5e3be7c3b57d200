package com.talletia.qr_code.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talletia.moa.R;

import java.util.Map;

/**
 * On the decode thread: reads one preview frame (R.id.decode) and tells the scan
 * R.id.decode_succeeded with the code's text or R.id.decode_failed; R.id.quit ends the thread.
 */
final class DecodeHandler extends Handler {

	private final Handler resultHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(Handler resultHandler, Map<DecodeHintType, Object> hints) {
		this.resultHandler = resultHandler;
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		if (data != null && width > 0 && height > 0) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				result = null;
			} finally {
				reader.reset();
			}
		}
		if (result != null) {
			resultHandler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
		} else {
			resultHandler.obtainMessage(R.id.decode_failed).sendToTarget();
		}
	}
}
