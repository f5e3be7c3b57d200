package com.talletia.qr_code.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera of the QR code scan: opens it on the scan's surface, runs the preview, and
 * hands single preview frames (obj the frame's bytes, arg1/arg2 its width and height) and
 * autofocus results to the scan's handlers as messages.
 */
public final class CameraManager {

	/** Time between two autofocus runs. */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static CameraManager cameraManager;

	private Camera camera;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private CameraManager() {
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
		autoFocusHandler = null;
	}

	/**
	 * The next preview frame goes to handler as the message. With no camera previewing the
	 * message goes at once, without a frame (this is how the quit reaches the decoding).
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		} else if (handler != null) {
			handler.obtainMessage(message).sendToTarget();
		}
	}

	/** Focuses once; the message follows a moment after, so the scan can ask again. */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// Cameras without autofocus throw here; the scan goes on with a fixed focus.
				autoFocusHandler = null;
			}
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera c) {
			Handler handler = previewHandler;
			previewHandler = null;
			if (handler != null) {
				Camera.Size size = c.getParameters().getPreviewSize();
				handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera c) {
			Handler handler = autoFocusHandler;
			autoFocusHandler = null;
			if (handler != null) {
				handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success),
						AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};
}
