/*
 * Thread whose run only calls the service's getAppInfoList.
 */
package com.talletia.moa.service;

class AppInfoLoadThread extends Thread {
    final MOAServiceImpl service;

    AppInfoLoadThread(MOAServiceImpl service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.getAppInfoList();
    }
}
