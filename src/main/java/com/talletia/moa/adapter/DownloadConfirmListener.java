/*
 * Dialog button action that starts a file download with values captured when the listener was
 * built: the message, its progress bar and label, the file name and the extension, all handed to
 * owner.startFileDownload.
 */
package com.talletia.moa.adapter;

import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.bms.model.Message;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final MessageListAdapter owner;
    final Message message;
    final ProgressBar progressBar;
    final TextView progressText;
    final String fileName;
    final String extension;

    DownloadConfirmListener(MessageListAdapter owner, Message message,
                            ProgressBar progressBar, TextView progressText,
                            String fileName, String extension) {
        this.owner = owner;
        this.message = message;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.fileName = fileName;
        this.extension = extension;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button given this listener starts the download.
        owner.startFileDownload(message, progressBar, progressText, fileName, extension);
    }
}
