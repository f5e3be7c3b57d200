package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.Frame;

import java.nio.Buffer;

/**
 * Replacement for JavaCV's FFmpeg recorder of the old com.googlecode API: it hands on to the served
 * JavaCV (org.bytedeco:javacv with FFmpeg's native builds), which encodes the file. The app's images
 * are ARGB_8888 drawing caches, RGBA byte for byte.
 */
public class FFmpegFrameRecorder extends FrameRecorder {
	/** Codec 28 was H.264 in the FFmpeg numbering of the old API. */
	private static final int OLD_CODEC_ID_H264 = 28;

	private final org.bytedeco.javacv.FFmpegFrameRecorder recorder;

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		super(filename, imageWidth, imageHeight, audioChannels);
		recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(filename, imageWidth, imageHeight, audioChannels);
	}

	@Override
	public void start() throws Exception {
		recorder.setVideoCodec(videoCodec == OLD_CODEC_ID_H264 ? avcodec.AV_CODEC_ID_H264 : videoCodec);
		recorder.setPixelFormat(pixelFormat);
		recorder.setFrameRate(frameRate);
		recorder.setVideoBitrate(videoBitrate);
		recorder.setFormat(format);
		recorder.setSampleRate(sampleRate);
		recorder.setAudioChannels(audioChannels);
		try {
			recorder.start();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	@Override
	public void stop() throws Exception {
		try {
			recorder.stop();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	@Override
	public void release() throws Exception {
		try {
			recorder.release();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	@Override
	public void setTimestamp(long timestamp) {
		super.setTimestamp(timestamp);
		recorder.setTimestamp(timestamp);
	}

	@Override
	public boolean record(IplImage image) throws Exception {
		try {
			recorder.recordImage(image.width(), image.height(), Frame.DEPTH_UBYTE, image.nChannels(),
					image.width() * image.nChannels(), avutil.AV_PIX_FMT_RGBA, image.getByteBuffer());
			return true;
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	@Override
	public boolean record(Buffer... samples) throws Exception {
		try {
			return recorder.recordSamples(samples);
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new Exception(e.getMessage());
		}
	}
}
