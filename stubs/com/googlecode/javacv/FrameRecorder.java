package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.nio.Buffer;

/**
 * Plain stand-in for JavaCV's frame recorder (FFmpeg's native video encoder, not rebuilt): it keeps
 * the encoding settings; the encoding itself is the subclass's.
 */
public abstract class FrameRecorder {
	public static class Exception extends java.lang.Exception {
		public Exception(String message) {
			super(message);
		}
	}

	protected final String filename;
	protected final int imageWidth;
	protected final int imageHeight;
	protected final int audioChannelsRequested;
	protected int videoCodec;
	protected int pixelFormat;
	protected double frameRate;
	protected int videoBitrate;
	protected String format;
	protected int sampleRate;
	protected int audioChannels;
	protected long timestamp;

	protected FrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		this.filename = filename;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.audioChannelsRequested = audioChannels;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public void setPixelFormat(int pixelFormat) {
		this.pixelFormat = pixelFormat;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setAudioChannels(int audioChannels) {
		this.audioChannels = audioChannels;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;

	public abstract void release() throws Exception;

	public abstract boolean record(IplImage image) throws Exception;

	public abstract boolean record(Buffer... samples) throws Exception;
}
