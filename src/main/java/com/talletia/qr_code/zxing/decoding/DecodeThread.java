package com.talletia.qr_code.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that reads codes out of the camera's preview frames (zxing), so the screen does not
 * wait for it. Without formats it looks for QR codes.
 */
public final class DecodeThread extends Thread {

	private final Handler resultHandler;
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private final CountDownLatch ready = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(Handler resultHandler, Collection<BarcodeFormat> decodeFormats,
			String characterSet, ResultPointCallback resultPointCallback) {
		this.resultHandler = resultHandler;
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
				? Collections.singleton(BarcodeFormat.QR_CODE) : decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		if (resultPointCallback != null) {
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		}
	}

	/** The thread's handler, once the thread runs. */
	public Handler getHandler() {
		try {
			ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(resultHandler, hints);
		ready.countDown();
		Looper.loop();
	}
}
