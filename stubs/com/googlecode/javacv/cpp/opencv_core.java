package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

/** Replacement for JavaCV's OpenCV core bindings (native, not served): the image buffer the app fills. */
public class opencv_core {
	public static final int IPL_DEPTH_8U = 8;

	/** An image of width x height pixels, channels bytes each at 8-bit depth, in one direct buffer. */
	public static class IplImage {
		private final int width;
		private final int height;
		private final int depth;
		private final int channels;
		private ByteBuffer buffer;

		private IplImage(int width, int height, int depth, int channels) {
			this.width = width;
			this.height = height;
			this.depth = depth;
			this.channels = channels;
			this.buffer = ByteBuffer.allocateDirect(width * height * channels * (depth / 8));
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width, height, depth, channels);
		}

		public int width() {
			return width;
		}

		public int height() {
			return height;
		}

		public int nChannels() {
			return channels;
		}

		public ByteBuffer getByteBuffer() {
			buffer.rewind();
			return buffer;
		}

		public void release() {
			buffer = null;
		}
	}
}
