/*
 * Previews a recorded video clip: onCreate copies the duration, record name and path arguments
 * into a VideoInfo, and onViewCreated binds the thumbnail, the play image and three buttons, then
 * starts a PageLoadTask on that VideoInfo while a ProgressHud shows. updateInfoView fills the
 * thumbnail and a duration and size line from the same VideoInfo. Leaving through back or the
 * btn_right_text button deletes the clip file. The class is abstract, and its buttons and info
 * text are protected for subclasses.
 */
package com.belrazo.binder.pageview;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.BaseStackActivity;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.loader.UriScheme;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.TimeFormatter;
import com.belrazo.binder.widget.ActionBarView;
import com.belrazo.binder.widget.ProgressHud;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public abstract class ClipPreviewFragment extends BaseFragment implements android.view.View.OnClickListener, BaseStackActivity.BackHandler, ActionBarConfigurerProvider {
    private ImageView thumbnailView;
    /**
     * Built in loadArguments before any view exists; the upload task, the info line, playback and
     * deletion all read it.
     */
    protected MediaPickTask.VideoInfo clipInfo;
    protected TextView firstButton;
    protected TextView secondButton;
    protected TextView thirdButton;
    protected TextView infoText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    public boolean consume() {
        deleteClipFile();
        return false;
    }

    private void loadArguments() {
        // A VideoInfo is created even when there are no arguments, so clipInfo is never null after
        // onCreate. Missing keys fall back to a duration of 0 and empty strings, and the
        // empty-path checks elsewhere treat an empty path as no file.
        clipInfo = new MediaPickTask.VideoInfo();
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            clipInfo.duration = bundle.getLong("duration", 0L);
            clipInfo.extra = bundle.getString("recordName", "");
            clipInfo.filePath = bundle.getString("path", "");
        }

    }

    private void startUploadTask() {
        // The HUD shown here is dismissed, and the orientation restored, in dismissPreview.
        ProgressHud.show(getActivity());
        // The message carries what=1, arg1=3 and the clip info as obj; the task also gets this
        // fragment and the application context.
        Message msg = Message.obtain(null, 1);
        msg.arg1 = 3;
        msg.obj = this.clipInfo;
        PageLoadTask uploadTask = new PageLoadTask(this, ApplicationDelegate.getContext());
        uploadTask.execute(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clip_preview, container, false);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        infoText = (TextView) view.findViewById(R.id.tv_info);
        View play = view.findViewById(R.id.image_play);
        play.setOnClickListener(this);
        firstButton = (TextView) view.findViewById(R.id.clip_preview_button1);
        firstButton.setOnClickListener(this);
        secondButton = (TextView) view.findViewById(R.id.clip_preview_button2);
        secondButton.setOnClickListener(this);
        thirdButton = (TextView) view.findViewById(R.id.clip_preview_button3);
        thirdButton.setOnClickListener(this);
        // Runs on every onViewCreated, so a recreated view starts another task.
        this.startUploadTask();
    }

    final void updateInfoView() {
        // Does nothing while the fragment is detached from its activity.
        if (this.clipInfo != null && !super.isDetached()) {
            thumbnailView.setBackgroundDrawable(Drawable.createFromPath(clipInfo.thumbnailPath));
            // The size stays "0" for an empty path. Otherwise commons-io renders the byte count in
            // whole units, e.g. 2,500,000 bytes gives "2 MB".
            String sizeLabel = "0";
            if (!TextUtils.isEmpty(clipInfo.filePath)) {
                File clipFile = new File(clipInfo.filePath);
                sizeLabel = FileUtils.byteCountToDisplaySize(FileUtils.sizeOf(clipFile));
            }
            if (TextUtils.isEmpty(sizeLabel)) {
                sizeLabel = "0";
            }
            // Produces "<duration>, <size>", with the duration text supplied by TimeFormatter.
            infoText.setText(String.format("%s, %s", TimeFormatter.formatDuration(ApplicationDelegate.getContext(), this.clipInfo.duration), sizeLabel));
        }

    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean fixed) {
        // The fixed flag is not consulted; a new forwarder for this fragment is returned each
        // time.
        return new ActionBarForwarder(this);
    }

    /**
     * Clears the action bar first so earlier buttons and titles do not remain, then sets the
     * Preview title and a Cancel right button.
     */
    protected void setupActionBar(ActionBarView actionBar) {
        actionBar.reset();
        actionBar.setTitle(R.string.Preview);
        actionBar.setRightButtonText(R.string.Cancel);
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.image_play) {
            // An empty path skips playback; otherwise the file is opened through a file URI.
            if (!TextUtils.isEmpty(clipInfo.filePath)) {
                ActivityUtils.playVideo(ApplicationDelegate.getContext(), UriScheme.FILE.toUri(clipInfo.filePath));
            }
        } else if (id == R.id.btn_right_text) {
            deleteClipFile();
            this.dismissPreview();
        }
    }

    protected void dismissPreview() {
        ProgressHud.dismissAndRestoreOrientation();
        ActivityUtils.finishStackActivity(getActivity());
    }

    private void deleteClipFile() {
        // A null clip or an empty path does nothing. A failed delete, such as a missing file, is
        // only printed.
        if (clipInfo != null && !TextUtils.isEmpty(clipInfo.filePath)) {
            try {
                FileUtils.forceDelete(new File(clipInfo.filePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
