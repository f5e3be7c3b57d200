package com.talletia.moa.util;

final class PathRunnable implements Runnable {
	final String path;
	final boolean flag;
	PathRunnable(String path, boolean flag) {
		this.path = path;
		this.flag = flag;
	}

	public void run() {
		BaseUtil.downloadImageToCache(path, flag);
	}
}
