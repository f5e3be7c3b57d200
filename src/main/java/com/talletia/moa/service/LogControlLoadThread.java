/*
 * Thread that loads two log control lists on the service, setAnualLogControlList first, then
 * setManualLogControlList.
 */
package com.talletia.moa.service;

class LogControlLoadThread extends Thread {
    final MOAServiceImpl service;

    LogControlLoadThread(MOAServiceImpl service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.setAnualLogControlList();
        service.setManualLogControlList();
    }
}
