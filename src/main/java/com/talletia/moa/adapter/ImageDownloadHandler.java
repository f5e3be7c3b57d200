/*
 * Handles an image load result on the handler's thread. msg.what indexes owner.messages, and that
 * entry's data state is reset to 0 before redrawing. A null obj shows a download-failure toast;
 * otherwise ImageActivity opens on the uri only while ImageActivity.isVisible is 0.
 */
package com.talletia.moa.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.activity.ImageActivity;

class ImageDownloadHandler extends Handler {
    final MessageListAdapter owner;

    ImageDownloadHandler(MessageListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.messages.get(msg.what).getData().setState(0);
        owner.notifyDataSetChanged();
        if (msg.obj == null) {
            Toast.makeText(owner.context, R.string.str_img_downfail, Toast.LENGTH_SHORT).show();
        } else if (ImageActivity.isVisible == 0) {
            Intent ii = new Intent(owner.context, ImageActivity.class);
            ii.putExtra("uri", msg.obj.toString());
            owner.context.startActivity(ii);
        }
    }
}
