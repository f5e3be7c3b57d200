/*
 * Drives the progress views and file bookkeeping for one chat-message file download through xUtils
 * callbacks. onStart reveals the bar and a 0% label, and onLoading turns byte counts into a
 * percentage. Either end hides both views and removes the message id from
 * MOAApp.fileDownHandlerMap. On success the downloaded file is renamed to the message's file name
 * in the same directory, with a numbered suffix when that name is taken, and the new absolute path
 * is stored on the message and in the chat database.
 */
package com.talletia.moa.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.io.File;

import org.apache.http.HttpStatus;

class DownloadFileCallback extends RequestCallBack<File> {
    final MessageListAdapter owner;
    final ProgressBar progressBar;
    final TextView progressText;
    final Message message;
    final String filePath;
    final String fileName;

    DownloadFileCallback(MessageListAdapter owner, ProgressBar progressBar, TextView progressText, Message message, String filePath, String fileName) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.message = message;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Either progress view may be null, so every update checks before touching it.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
        }
        if (progressText != null) {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("0%");
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        // Example: 512 of 2048 bytes gives 25.0, shown as 25%.
        int progress = (int) (current * 100.0 / total);
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
    }

    @Override
    public void onFailure(HttpException exception, String msg) {
        // An HTTP 416 response gets an extra same-file toast before the general error toast.
        if (exception.getExceptionCode() == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
            MOAApp.getMOAContext().showToast(R.string.str_down_same_file_error);
        } else {
            System.out.println("下载文件错误：" + msg);
        }
        MOAApp.getMOAContext().showToast(R.string.str_down_file_error);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
        MOAApp.fileDownHandlerMap.remove(message.getId());
    }

    @Override
    public void onSuccess(ResponseInfo<File> result) {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }

        File file = new File(BaseUtil.filesDir + filePath);
        String name = new File(fileName).getName();
        // getName drops any directory part of fileName, so the target sits beside the downloaded
        // file.
        File newFile = new File(file.getParent(), name);

        int index = 1;
        int dotIndex = name.lastIndexOf(".");
        // With no dot, the whole name is the base and the extension is empty.
        String nameWithoutExt = dotIndex >= 0 ? name.substring(0, dotIndex) : name;
        String ext = dotIndex >= 0 ? name.substring(dotIndex) : "";

        // Append "(n)" before the extension until the name is free
        while (newFile.exists()) {
            // Example: if report.pdf and report(1).pdf exist, the loop tries report(1).pdf, then
            // settles on report(2).pdf.
            newFile = new File(file.getParent(), nameWithoutExt + "(" + index + ")" + ext);
            index++;
        }

        file.renameTo(newFile);
        MOAApp.fileDownHandlerMap.remove(message.getId());
        MOAApp.getMOAContext().showToast(R.string.str_down_over_file);

        // The message object is updated first, then the same path is saved for its id and session.
        message.getData().setPath(newFile.getAbsolutePath());
        ChatDatabaseHelper.getInstance(MOAApp.getMOAContext()).updateDataPath(message.getData().getPath(), message.getId(), message.getSession_id());
    }
}
