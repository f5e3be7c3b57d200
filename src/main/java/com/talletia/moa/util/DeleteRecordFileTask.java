/*
 * Runnable that deletes one message file through FileUtil.deleteFile, run on a background thread.
 */
package com.talletia.moa.util;

final class DeleteRecordFileTask implements Runnable {
    final String path;

    DeleteRecordFileTask(String path) {
        this.path = path;
    }

    public void run() {
        FileUtil.deleteFile(path);
    }
}
