/*
 * Runnable that deletes one file through FileUtil.deleteFile, used for background deletion.
 */
package com.talletia.moa.util;

final class DeleteFileTask implements Runnable {
    final String path;
    
    DeleteFileTask(String path) {
        this.path = path;
    }
    
    public void run() {
        FileUtil.deleteFile(path);
    }
}
