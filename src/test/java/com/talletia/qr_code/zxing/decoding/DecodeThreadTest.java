package com.talletia.qr_code.zxing.decoding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talletia.moa.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scan's decoding: a preview frame holding a QR code comes back to the scan as the code's
 * text; a frame without one asks for the next frame.
 */
@RunWith(RobolectricTestRunner.class)
public class DecodeThreadTest {

	private final List<Message> replies = new ArrayList<Message>();
	private final Handler scan = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	/** A camera frame (its luminance plane) showing the matrix, black on white. */
	private static byte[] frame(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		byte[] data = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				data[y * w + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		return data;
	}

	private Message decode(byte[] data, int w, int h) throws Exception {
		DecodeThread thread = new DecodeThread(scan, null, null, null);
		thread.start();
		thread.getHandler().obtainMessage(R.id.decode, w, h, data).sendToTarget();
		for (int i = 0; i < 200 && replies.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		thread.getHandler().obtainMessage(R.id.quit).sendToTarget();
		return replies.get(0);
	}

	@Test
	public void aFrameWithACodeGivesItsText() throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode("http://localhost/qr/abc", BarcodeFormat.QR_CODE, 240, 240);

		Message reply = decode(frame(matrix), 240, 240);

		assertEquals(R.id.decode_succeeded, reply.what);
		assertEquals("http://localhost/qr/abc", reply.obj);
	}

	@Test
	public void aBlankFrameAsksForAnother() throws Exception {
		byte[] blank = new byte[240 * 240 * 3 / 2];
		java.util.Arrays.fill(blank, (byte) 255);

		assertEquals(R.id.decode_failed, decode(blank, 240, 240).what);
	}
}
