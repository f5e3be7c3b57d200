/*
 * Runnable that deletes one image file through FileUtil.deleteFile, run on a background thread.
 */
package com.talletia.moa.util;

final class DeleteImageFileTask implements Runnable {
    final String path;

    DeleteImageFileTask(String path) {
        this.path = path;
    }

    public void run() {
        FileUtil.deleteFile(path);
    }
}
