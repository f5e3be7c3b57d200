/*
 * In onCreate, the arguments set the mode, the starting style index and side, and either the
 * recording path or the starting text. onViewCreated then builds BubbleItems that all share that
 * side and hands them to a BubblePagerAdapter on the child fragment manager. Each BubbleFragment
 * draws one icon, chosen from the two icon tables by side and mode. The side buttons rewrite every
 * item's flipped flag and refresh the adapter, whose getItemPosition recreates pages still showing
 * the old side. Orientation is locked from onCreate to onDestroy.
 */
package com.belrazo.binder.pageview;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.annotation.TagTemplate;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.MXAudioRecorderPanel;
import com.belrazo.binder.widget.MXResizeLinearLayout;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor for a text or voice tag bubble. The user picks one of five bubble styles in a pager, a
 * side, and either text or a recording. Done posts event 221 with a TagTemplate; cancel posts event
 * 223.
 */
public class TagEditFragment extends AbstractAudioFragment implements View.OnClickListener {
    /**
     * Row 0 is used when the flipped flag is false, and row 1, the _right drawables, when it is
     * true. The column is the style index, 0 to 4.
     */
    public static final int[][] voiceTagIcons = new int[][]{
            {R.drawable.voice_tag_voice, R.drawable.good_tag_voice, R.drawable.warning_tag_voice, R.drawable.question_tag_voice, R.drawable.like_tag_voice},
            {R.drawable.voice_tag_voice_right, R.drawable.good_tag_voice_right, R.drawable.warning_tag_voice_right, R.drawable.question_tag_voice_right, R.drawable.like_tag_voice_right},
    };

    /**
     * Same layout as voiceTagIcons, for text tags; for example, flipped with style 2 gives
     * textTagIcons[1][2], warning_tag_text_right.
     */
    public static final int[][] textTagIcons = new int[][]{
            {R.drawable.text_tag_text, R.drawable.good_tag_text, R.drawable.warning_tag_text, R.drawable.question_tag_text, R.drawable.like_tag_text},
            {R.drawable.text_tag_text_right, R.drawable.good_tag_text_right, R.drawable.warning_tag_text_right, R.drawable.question_tag_text_right, R.drawable.like_tag_text_right},
    };

    /**
     * One pager entry: index is the column in the icon tables and flipped is the side. applyFlip
     * changes flipped in place.
     */
    private class BubbleItem {
        public int index;
        public boolean flipped;

        public BubbleItem(int index, boolean flipped) {
            this.index = index;
            this.flipped = flipped;
        }
    }

    /**
     * Its style index, side and mode come only from the arguments that createBubbleFragment sets.
     */
    public static class BubbleFragment extends Fragment {
        /**
         * True shows a voice icon, false a text icon.
         */
        private boolean fragmentType;
        /**
         * Holds the item's flipped flag, passed under BUBBLE_TYPE_IS_LEFT; true selects row 1 of
         * the icon tables.
         */
        private boolean left;
        private int typeIndex;
        private ImageView imageView = null;

        public boolean isLeft() {
            return left;
        }

        public int getTypeIndex() {
            return typeIndex;
        }

        private void readArguments() {
            final Bundle mArguments = getArguments();
            if (mArguments != null) {
                typeIndex = mArguments.getInt("BUBBLE_TYPE_INDEX");
                left = mArguments.getBoolean("BUBBLE_TYPE_IS_LEFT");
                fragmentType = mArguments.getBoolean("FRAGMENT_TYPE");
            }
        }

        private void applyBubbleImage(int index, boolean left) {
            // Row 1 for true, row 0 for false. The index must be 0 to 4, or the table lookup
            // throws ArrayIndexOutOfBoundsException.
            int tIndex = left ? 1 : 0;
            int voiceIcon = TagEditFragment.voiceTagIcons[tIndex][index];
            int textIcon = TagEditFragment.textTagIcons[tIndex][index];
            int mRes = fragmentType ? voiceIcon : textIcon;
            imageView.setImageResource(mRes);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            imageView = new ImageView(getActivity());
            return imageView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (imageView != null) {
                // The arguments are read here, once the view exists, and applied to the image at
                // once.
                readArguments();
                applyBubbleImage(typeIndex, left);
            }
        }
    }

    public class BubblePagerAdapter extends FragmentStatePagerAdapter {
        List<BubbleItem> items = null;
        /**
         * The page the pager last made primary; null until the pager sets one.
         */
        Fragment currentFragment;

        public BubblePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void setItems(List<BubbleItem> items) {
            this.items = items;
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }

        public List<BubbleItem> getItems() {
            return this.items;
        }

        @Override
        public Fragment getItem(int position) {
            BubbleItem item = items.get(position);
            // Takes the outer voiceMode at creation time, so every page shows the same mode.
            return createBubbleFragment(item.index, item.flipped, voiceMode);
        }

        @Override
        public int getItemPosition(Object object) {
            // Null items drop every page. Otherwise the fragment is matched to the item at its
            // typeIndex, which equals its list position because the items are added as 0 to 4 in
            // order. A side mismatch returns POSITION_NONE, so notifyDataSetChanged recreates the
            // page; e.g. a page built unflipped is rebuilt with its _right icon after
            // applyFlip(true).
            int result = POSITION_UNCHANGED;
            if (this.items == null)
                return POSITION_NONE;

            BubbleFragment bubbleFragment = (BubbleFragment) object;

            BubbleItem selectedItem = this.items.get(bubbleFragment.getTypeIndex());
            if (bubbleFragment.isLeft() != selectedItem.flipped) {
                result = POSITION_NONE;
            }
            return result;
        }

        @Override
        public int getCount() {
            return (this.items == null) ? 0 : this.items.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the primary page that onDoneTag reads the style index from.
            currentFragment = (Fragment) object;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        /**
         * Packs side, style index and mode into the bundle that BubbleFragment reads in
         * onViewCreated.
         */
        public BubbleFragment createBubbleFragment(int index, boolean isLeft, boolean isVoice) {
            com.belrazo.binder.util.Logger.logDebug(TAG, "newInstance mIndex=" + index + " mIsLeft=" + isLeft);
            BubbleFragment fragment = new BubbleFragment();

            Bundle args = new Bundle();
            args.putBoolean("BUBBLE_TYPE_IS_LEFT", isLeft);
            args.putInt("BUBBLE_TYPE_INDEX", index);
            args.putBoolean("FRAGMENT_TYPE", isVoice);
            fragment.setArguments(args);
            return fragment;
        }
    }

    private static final String TAG = TagEditFragment.class.getSimpleName();
    /**
     * Package-private so that KeyboardShowRunnable can reach it.
     */
    EditText tagEditText;
    private MXResizeLinearLayout rootLayout;
    private FrameLayout bubbleTypesLayout;
    private BubblePagerAdapter bubblePagerAdapter;
    private String bubbleText;
    /**
     * Fixed by the arguments in onCreate; it chooses the title, which panel shows and which icon
     * table is used.
     */
    private boolean voiceMode = false;
    private int initialItemIndex = 0;
    private ViewPager pager;
    private ImageButton rightButton;
    private ImageButton leftButton;
    /**
     * The current side: true shows the _right icons and selects the right button. applyFlip
     * rewrites it, and it is copied into the done payload.
     */
    private boolean imageFlipped = false;

    @Override
    protected int getTitleResId() {
        return this.voiceMode ? R.string.Voice_Tag : R.string.Text_Tag;
    }

    @Override
    protected void onKeyboardShown() {
        // The style strip is hidden while the keyboard shows and is visible again once it hides.
        if (bubbleTypesLayout != null)
            bubbleTypesLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onKeyboardHidden() {
        if (bubbleTypesLayout != null)
            bubbleTypesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock stays until onDestroy releases it.
        UiUtils.lockOrientation(true, getActivity());

        if (getArguments() != null) {
            // Missing keys give false and 0. The shared res_string key holds the recording path in
            // voice mode and the starting text otherwise.
            voiceMode = getArguments().getBoolean("@bubble_edit_fragment_type@");
            initialItemIndex = getArguments().getInt("@bubble_init_item_index@");
            imageFlipped = getArguments().getBoolean("@bubble_imge_flip@");
            if (voiceMode) {
                recordPath = getArguments().getString("@bubble_res_string@");
            } else {
                bubbleText = getArguments().getString("@bubble_res_string@");
            }
        }
    }

    @Override
    public void onDestroy() {
        UiUtils.lockOrientation(false, getActivity());
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_edit, container, false);
        rootView = view;
        rootLayout = (MXResizeLinearLayout) view.findViewById(R.id.rll_root);
        if (rootLayout != null)
            rootLayout.setOnResizeListener(this);

        bubbleTypesLayout = (FrameLayout) view.findViewById(R.id.fl_bubble_types);

        recorderPanel = (MXAudioRecorderPanel) view.findViewById(R.id.audio_rec_panel);
        if (recorderPanel != null) {
            recorderPanel.setOnEventListener(this);
            // The recorder panel appears only in voice mode, and the text field is hidden there.
            recorderPanel.setVisibility(voiceMode ? View.VISIBLE : View.GONE);
        }

        pager = (ViewPager) view.findViewById(R.id.pager);
        tagEditText = (EditText) view.findViewById(R.id.edt_tag_text);

        if (tagEditText != null && voiceMode) {
            tagEditText.setVisibility(View.GONE);
        }

        // The font menu is always hidden. The layout must contain this view, because the lookup is
        // not null-checked.
        view.findViewById(R.id.ll_text_font_menu).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            // Button selection mirrors the starting side: left is selected when not flipped, right
            // when flipped.
            leftButton.setSelected(!imageFlipped);
        }

        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
            rightButton.setSelected(imageFlipped);
        }

        // Five styles in icon-table order, on the side given by imageFlipped.
        List<BubbleItem> items = new ArrayList<>();

        items.add(new BubbleItem(0, imageFlipped));
        items.add(new BubbleItem(1, imageFlipped));
        items.add(new BubbleItem(2, imageFlipped));
        items.add(new BubbleItem(3, imageFlipped));
        items.add(new BubbleItem(4, imageFlipped));

        // Uses the child fragment manager because the bubble pages are nested inside this
        // fragment.
        bubblePagerAdapter = new BubblePagerAdapter(getChildFragmentManager());
        bubblePagerAdapter.setItems(items);
        pager.setAdapter(bubblePagerAdapter);
        // ViewPager clamps an out-of-range index into 0 to 4.
        pager.setCurrentItem(initialItemIndex);


        if (voiceMode) {
            // Voice mode loads the existing recording's duration; text mode fills in the starting
            // text when one was given.
            this.loadAudioDuration();
        } else {
            if (bubbleText != null) {
                tagEditText.setText(bubbleText);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tagEditText != null) {
            tagEditText.requestFocus();
            // The field takes focus at once, but KeyboardShowRunnable shows the keyboard only 500
            // ms later.
            new Handler().postDelayed(new KeyboardShowRunnable(this), 500);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            onCancelTag();
        } else if (id == R.id.btn_right_text) {
            onDoneTag();
        } else if (id == R.id.btn_left) {
            this.selectLeftBubbleSide();
        } else if (id == R.id.btn_right) {
            this.selectRightBubbleSide();
        }
    }

    private void onCancelTag() {
        // The screen is closed and playback stopped before event 223 is posted.
        closeFragment();
        stopPlayback();
        Event event = new Event(223);
        SharedInstances.getSharedInstance().post(event);
    }

    private void onDoneTag() {
        // In voice mode without a recording, done only logs a warning, and the screen stays open.
        if (this.voiceMode && this.recordPath == null) {
            Logger.logWarning(TAG, "onDone, don't have voice");
            return;
        }

        closeFragment();
        stopPlayback();

        TagTemplate payload = new TagTemplate(false);
        // Requires the pager to have set a primary page. Its style index picks the icon column and
        // is also sent in extra3.
        int index = ((BubbleFragment) bubblePagerAdapter.getCurrentFragment()).getTypeIndex();
        Event event = new Event(221);
        event.extra1 = this.voiceMode;
        payload.flag = this.imageFlipped;
        payload.isAudioTag = this.voiceMode;
        payload.index = index;
        event.extra3 = index;
        if (!voiceMode) {
            payload.text = tagEditText.getText().toString();
            // The icon comes from the same table, row and column the preview used; e.g. text mode,
            // unflipped, style 4 gives textTagIcons[0][4], like_tag_text.
            payload.resId = TagEditFragment.textTagIcons[this.imageFlipped ? 1 : 0][index];
        } else {
            payload.resId = TagEditFragment.voiceTagIcons[this.imageFlipped ? 1 : 0][index];
            payload.path = this.recordPath;
        }
        // Listeners receive the TagTemplate in extra1; its flag field carries the side and
        // isAudioTag the mode.
        event.extra1 = payload;
        SharedInstances.getSharedInstance().post(event);
    }

    /**
     * Dismisses the HUD, hides the keyboard and finishes the stack activity, so both cancel and
     * done close the screen.
     */
    protected void closeFragment() {
        ProgressHud.dismissAndRestoreOrientation();
        ActivityUtils.hideKeyboard(getActivity(), tagEditText);
        ActivityUtils.finishStackActivity(super.getActivity());
    }

    private void selectRightBubbleSide() {
        // Sets the button states here; applyFlip then updates the data and the pages.
        leftButton.setSelected(false);
        rightButton.setSelected(true);
        applyFlip(true);
    }

    private void selectLeftBubbleSide() {
        leftButton.setSelected(true);
        rightButton.setSelected(false);
        applyFlip(false);
    }

    private void applyFlip(boolean flip) {
        if (bubblePagerAdapter.getItems() == null)
            return;

        imageFlipped = flip;
        // Every item takes the new side. The refresh then runs getItemPosition, which rebuilds
        // each page whose side no longer matches; switching from left to right rebuilds all five.
        for (BubbleItem item : bubblePagerAdapter.getItems()) {
            item.flipped = flip;
        }
        bubblePagerAdapter.refresh();
    }
}
