/*
 * Shows the avatar and lets the user replace it from the camera or the gallery. The presenter is
 * the profile store from UserProfileModel, and this fragment is its listener. onClear draws the
 * avatar both when the view is created and whenever the store calls it. Taking a photo uses
 * request code 3 and picking one uses 2; either result is sent to cropping with code 4, and the
 * cropped bitmap is written at three sizes whose paths go to the presenter. The remaining listener
 * callbacks are left empty.
 */
package com.belrazo.binder.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.R;
import com.belrazo.binder.board.UnreadCountListener;
import com.belrazo.binder.board.UserCounterBase;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.util.ActivityResultHelper;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BitmapFileUtils;
import com.belrazo.binder.util.CaptureIntents;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.MediaUtil;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.MXAvatarImageView;

import java.net.URI;
import java.util.Map;

/**
 * Displays the user's avatar and offers buttons to change or delete it.
 *
 */
public class AvatarFragment extends BaseFragment implements View.OnClickListener, ActionBarConfigurerProvider, UnreadCountListener {
    public final static String TAG = AvatarFragment.class.getSimpleName();

    /**
     * Picture URI last read from the presenter in onClear.
     */
    private URI avatarUri = null;
    private MXAvatarImageView avatarView = null;
    private Button takePhotoButton = null;
    private Button pickPhotoButton = null;
    private Button deletePhotoButton = null;
    private UserCounterBase presenter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onClear and saveAvatar both depend on this presenter and skip their work once onDestroy
        // sets it to null.
        this.presenter = UserProfileModel.getInstance().getProfileStore();
        // The listener set here is removed again in onDestroy.
        this.presenter.setListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            // The store is the signed-in user's and stays; only this screen's listener goes.
            this.presenter.setListener(null);
            this.presenter = null;
        }
        if (this.avatarView != null) {
            this.avatarView.setAvatarPictureResource(0);
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean inTabMode) {
        return new AvatarActionBarConfig(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_profile_avatar, container, false);
        this.avatarView = (MXAvatarImageView) this.rootView.findViewById(R.id.iv_avatar);
        // Draws the current avatar as soon as avatarView exists; the presenter may call onClear
        // again later as a listener callback.
        this.onClear();
        this.takePhotoButton = (Button) this.rootView.findViewById(R.id.btn_take_photo);
        this.takePhotoButton.setOnClickListener(this);
        this.pickPhotoButton = (Button) this.rootView.findViewById(R.id.btn_pick_photo);
        this.pickPhotoButton.setOnClickListener(this);
        this.deletePhotoButton = (Button) this.rootView.findViewById(R.id.btn_delete_photo);
        this.deletePhotoButton.setOnClickListener(this);
        return this.rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_take_photo) {
            this.takePhoto();
        } else if (id == R.id.btn_pick_photo) {
            this.pickPhoto();
        } else if (id == R.id.btn_delete_photo) {
            this.deleteAvatar();
        }else if (id == R.id.btn_left_text) {
            ActivityUtils.popFragment(this.getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(TAG, "onActivityResult(), requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Canceled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // A taken photo or picked image is sent to cropping, whose result is then saved.
            if (requestCode == 3) {
                // Code 3 comes from takePhoto. The image URI is read from ActivityResultHelper
                // rather than from data, then cleared so a later result cannot reuse it.
                CaptureIntents.cropImage(this, 4, ActivityResultHelper.getCapturedImageUri());
                ActivityResultHelper.setCapturedImageUri(null);
            } else if (requestCode == 2) {
                // Code 2 comes from pickPhoto; the chosen image's URI is in data.
                CaptureIntents.cropImage(this, 4, data.getData());
            } else if (requestCode == 4) {
                Logger.logDebug(TAG, "crop completed");
                // Code 4 is the crop started above; the cropped bitmap arrives in the data extra.
                Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
                this.saveAvatar(bmp);
            }
        }

    }

    /**
     * Writes the bitmap three times through the BitmapFileUtils size helpers and passes the three
     * paths, in 50, 100, 200 order, to the presenter's getCountForTriple.
     */
    private void saveAvatar(Bitmap bmp) {
        String path0 = BitmapFileUtils.saveIcon50(bmp);
        String path1 = BitmapFileUtils.saveIcon100(bmp);
        String path2 = BitmapFileUtils.saveIcon200(bmp);
        if(this.presenter!=null) {
            this.presenter.getCountForTriple(path0,path1,path2);
        }
        // bmp is handed to recycleBitmap only after all three saves have read it.
        ViewRecycler.recycleBitmap(bmp);
    }

    private void deleteAvatar() {
        Logger.logDebug(TAG, "doDeletePhoto()");
        if (this.avatarView != null) {
            this.avatarView.setAvatarPictureResource(0);
        }

        if (this.presenter != null) {
            Logger.logDebug("nRet =" + this.presenter.getItemCount());
        }
    }

    private void pickPhoto() {
        Logger.logDebug(TAG, "doPickPhoto");
        // Request code 2 is matched in onActivityResult.
        MediaUtil.pickImage(this, 2);
    }

    private void takePhoto() {
        Logger.logDebug(TAG, "takePhoto");
        // Request code 3 is matched in onActivityResult.
        CaptureIntents.takePhotoWithFragment(this, 3);
    }

    /**
     * Redraws the avatar from the presenter's data: the picture URI's path, or null when the store
     * has no URI, plus initials built from the first and last name.
     */
    @Override
    public void onClear() {
        if(this.presenter!=null) {
            avatarUri = this.presenter.getPictureUri();
            if(this.avatarView!=null){
                String uri = (this.avatarUri!=null)?this.avatarUri.getPath():null;
                this.avatarView.setAvatarPicture(uri,
                        ContactItem.initialsOf(this.presenter.getFirstName(), this.presenter.getLastName()));
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onAdd(int position, String id) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onRemove(int position, String id) {
    }

    public void onBeginUpdate() {
    }

    @Override
    public void onUpdate(int position, String id) {
    }

    public void onEndUpdate() {
    }

    @Override
    public void onMove(int position, String id) {
    }

    @Override
    public void applyUnread(Map<String,Long> totals) {
    }

    @Override
    public void onReplace(int position, String id) {
    }

    @Override
    public void applyMentions(Map<String,Long> totals) {
    }

    @Override
    public void onInsert(int position, String id) {
    }

    @Override
    public void onPatch(int index, String id) {
    }

    @Override
    public void applyBadges(Map<String,Long> totals) {
    }

}
