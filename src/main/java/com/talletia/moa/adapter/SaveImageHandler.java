/*
 * Handles a background image fetch result. A null obj shows a save-download failure toast; any
 * other obj is turned into a File from its string form and handed to owner.saveImage.
 */
package com.talletia.moa.adapter;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.moa.R;

import java.io.File;

class SaveImageHandler extends Handler {
    final MessageListAdapter owner;

    SaveImageHandler(MessageListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj == null) {
            Toast.makeText(owner.context, R.string.str_img_downfail_save, Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(msg.obj.toString());
            owner.saveImage(file);
        }
    }
}
