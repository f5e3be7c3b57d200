/*
 * Runnable that deletes the subject-derived file through FileUtil.deleteFile on a background
 * thread.
 */
package com.talletia.moa.util;

final class DeleteSubjectFileTask implements Runnable {
    final String path;

    DeleteSubjectFileTask(String path) {
        this.path = path;
    }

    public void run() {
        FileUtil.deleteFile(path);
    }
}
