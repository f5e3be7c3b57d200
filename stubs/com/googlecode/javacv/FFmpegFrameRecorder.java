package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.nio.Buffer;

/**
 * Plain stand-in for JavaCV's FFmpeg recorder (a native video encoder, not rebuilt): there is no
 * encoder here, so start() fails with FrameRecorder.Exception and the caller's error path runs;
 * nothing can be recorded.
 */
public class FFmpegFrameRecorder extends FrameRecorder {
	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		super(filename, imageWidth, imageHeight, audioChannels);
	}

	@Override
	public void start() throws Exception {
		throw new Exception("no video encoder in this build");
	}

	@Override
	public void stop() throws Exception {
	}

	@Override
	public void release() throws Exception {
	}

	@Override
	public boolean record(IplImage image) throws Exception {
		throw new Exception("recorder not started");
	}

	@Override
	public boolean record(Buffer... samples) throws Exception {
		throw new Exception("recorder not started");
	}
}
