/*
 * Collects a name and an optional cover image for a new binder, then hands off to
 * MXInviteActivity. Tapping the cover placeholder opens a context menu whose items start either
 * the system image picker (request 101) or SelectBinderFragment2 (request 102). onActivityResult
 * turns the returned Uri into a file path, stores it in coverImagePath and shows it in
 * coverImageView. coverImagePath survives recreation through the saved instance state Bundle, and
 * submitForm picks one of three outcomes depending on whether the name and the cover path are
 * empty.
 */
package com.belrazo.binder.category;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.activity.BaseStackActivity;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.CreateBinderModel;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.member.MXInviteActivity;
import com.belrazo.binder.member.SelectBinderFragment2;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.MediaUtil;
import com.belrazo.binder.widget.RoundedImageView;

public class CreateBinderFragment extends BaseDialogHostFragment implements View.OnClickListener,
        ActionBarConfigurerProvider
{
    /**
     * File path of the chosen cover, or null until one is picked. It is restored in onCreate and
     * saved in onSaveInstanceState under KEY_COVER_IMG_PATH.
     */
    private String coverImagePath;

    private RoundedImageView coverImageView;
    private ImageButton coverPlaceholderButton;
    private EditText topicEditText;

    @Override
    public ActionBarConfigurer createConfigurer(boolean hasHistory)
    {
        return new CreateBinderActionBarConfig(this, hasHistory);
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        if (icicle != null)
        {
            coverImagePath = icicle.getString(KEY_COVER_IMG_PATH, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_COVER_IMG_PATH, coverImagePath);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The button is null if onViewCreated never ran, so unregistering is skipped in that case.
        if (coverPlaceholderButton != null)
        {
            super.unregisterForContextMenu(coverPlaceholderButton);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_new_topic, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        TextView lblTopic = (TextView) view.findViewById(R.id.label_topic);
        topicEditText = (EditText) view.findViewById(R.id.et_topic);
        topicEditText.addTextChangedListener(new BlockFriendsAdapter(this, lblTopic));
        coverPlaceholderButton = (ImageButton) view.findViewById(R.id.btn_cover_placeholder);
        // Long press is disabled and CoverPlaceholderClickListener shows the context menu on an
        // ordinary click instead.
        coverPlaceholderButton.setLongClickable(false);
        coverPlaceholderButton.setOnClickListener(new CoverPlaceholderClickListener(this));
        coverImageView = (RoundedImageView) view.findViewById(R.id.iv_cover);
        // onDestroyView undoes this registration.
        super.registerForContextMenu(coverPlaceholderButton);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the cover placeholder gets the two cover items, whose ids onContextItemSelected
        // matches.
        if (v == coverPlaceholderButton)
        {
            menu.add(Menu.NONE, R.id.menu_choose_photo, Menu.NONE, R.string.Choose_Photo);
            menu.add(Menu.NONE, R.id.menu_choose_from_other_binder, Menu.NONE,
                    R.string.Choose_from_Binder);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        if (id == R.id.menu_choose_photo)
        {
            pickPhoto();
        }
        else if (id == R.id.menu_choose_from_other_binder)
        {
            chooseFromOtherBinder();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // Both request codes are handled the same way. data must be non-null, and other codes
            // are ignored.
            if (requestCode == 101 || requestCode == 102)
            {
                Uri pageUri = data.getData();
                Logger.logDebug(TAG, "onActivityResult(), path = " + pageUri);
                String path = null;
                // A null Uri leaves the previous cover path and image unchanged.
                if (pageUri != null)
                {
                    String scheme = pageUri.getScheme();
                    if (scheme != null)
                    {
                        // A content Uri is resolved to a file path by MediaUtil, while file Uris
                        // and Uris with no scheme use getPath directly.
                        if (scheme.equals("content"))
                        {
                            path = MediaUtil.getFilePathFromUri(ApplicationDelegate.getContext(),
                                    pageUri);
                        }
                        else
                        // "file"
                        {
                            path = pageUri.getPath();
                        }
                    }
                    else
                    {
                        path = pageUri.getPath();
                    }
                    // The path is stored even when null or empty, which clears an earlier cover as
                    // far as submitForm is concerned, but the image view is only updated for a
                    // non-empty path.
                    coverImagePath = path;
                    if (!TextUtils.isEmpty(path))
                    {
                        ImageLoader.displayImage(coverImageView, path, false);
                    }
                }
            }
        }
    }

    private static final String TAG = "MXCreateBinderFragment2";
    private static final String KEY_COVER_IMG_PATH = "cover_img_path";

    private void chooseFromOtherBinder()
    {
        Bundle args = new Bundle();
        args.putInt("page_choice_mode", ListView.CHOICE_MODE_SINGLE);
        // Uses the same request code 102 that onActivityResult checks.
        ActivityUtils.startFragmentForResult(getActivity(), this, 102, MXStackActivity.class,
                SelectBinderFragment2.class.getName(), args);
    }

    private void pickPhoto()
    {
        // call system invocation for gallery
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
        pickPhotoIntent.setType("image/*");
        // Starting from the fragment returns the picked image to this fragment's onActivityResult
        // with code 101.
        super.startActivityForResult(pickPhotoIntent, 101);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (R.id.btn_left_text == id)
        {
            FragmentActivity activity = getActivity();
            // The left button has no effect outside a BaseStackActivity. Inside one, the keyboard
            // is hidden first, then the whole activity finishes if this is its root view, and
            // otherwise only this fragment is popped.
            if (activity instanceof BaseStackActivity)
            {
                ActivityUtils.hideKeyboard(ApplicationDelegate.getContext(), topicEditText);
                if (((BaseStackActivity) activity).isRootView())
                {
                    ActivityUtils.finishStackActivity(getActivity());
                }
                else
                {
                    ActivityUtils.popFragment(activity);
                }
            }
        }
        else if (R.id.btn_right_text == id)
        {
            submitForm();
        }
    }

    public static void open(Activity activity)
    {
        // Pushes this fragment by class with no arguments. AddBinderFragment calls it after
        // resetting contact sources.
        ActivityUtils.pushFragmentClass(activity, CreateBinderFragment.class, null, true);
    }

    private void submitForm()
    {
        // topicEditText is null until onViewCreated, so a submit before then does nothing.
        if (topicEditText != null)
        {
            String name = topicEditText.getText().toString();
            // An empty name with no cover opens the invite screen with type 2, and a cover without
            // a name focuses the field and shows the keyboard. Any non-empty name creates the
            // binder, so an empty name with cover /sdcard/a.jpg takes the keyboard branch.
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(coverImagePath))
            {
                openInviteForNewBinder();
            }
            else if (TextUtils.isEmpty(name))
            {
                topicEditText.requestFocus();
                ActivityUtils.showKeyboard(ApplicationDelegate.getContext(), topicEditText);
            }
            else
            {
                createBinder(name);
            }
        }
    }

    private void createBinder(String name)
    {
        ActivityUtils.hideKeyboard(ApplicationDelegate.getContext(), topicEditText);
        // The shared CreateBinderModel instance carries the form to the invite flow. The typed
        // name goes through setBinderId, mode 0 is set, and the cover path, possibly null, goes
        // through setBinderName.
        CreateBinderModel.getInstance().setBinderId(name);
        CreateBinderModel.getInstance().setMode(0);
        CreateBinderModel.getInstance().setBinderName(coverImagePath);
        Bundle args = new Bundle();
        // Invite type 1 is used when a name was given, and openInviteForNewBinder uses type 2.
        args.putInt("invite_type", 1);
        ActivityUtils.launchStackActivity(getActivity(), MXInviteActivity.class, null, args, true);
    }

    private void openInviteForNewBinder()
    {
        // Unlike createBinder, this writes nothing to CreateBinderModel before launching the
        // invite screen.
        ActivityUtils.hideKeyboard(ApplicationDelegate.getContext(), topicEditText);
        Bundle args = new Bundle();
        args.putInt("invite_type", 2);
        ActivityUtils.launchStackActivity(getActivity(), MXInviteActivity.class, null, args, true);
    }
}
