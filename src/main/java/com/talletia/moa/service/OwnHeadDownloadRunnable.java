/*
 * Runs the service's downloadOwnHead on a worker thread; any exception is printed and then
 * dropped.
 */
package com.talletia.moa.service;

/**
 * 下载头像的异步线程
 */

class OwnHeadDownloadRunnable implements Runnable {
    final MOAServiceImpl service;

    OwnHeadDownloadRunnable(MOAServiceImpl service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.downloadOwnHead();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
