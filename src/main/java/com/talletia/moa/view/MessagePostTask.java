/*
 * Runnable that posts a menu request string through the MOAServiceImpl singleton, so
 * PublicMenuPopup can make the call on its own thread.
 */
package com.talletia.moa.view;

import com.talletia.moa.service.MOAServiceImpl;

class MessagePostTask implements Runnable{

    final PublicMenuPopup parent;
    final String message;

    MessagePostTask(PublicMenuPopup parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    public void run() {
        MOAServiceImpl.getInstance().post(message);
    }

}
