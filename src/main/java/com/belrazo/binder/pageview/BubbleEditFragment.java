/*
 * Edits one speech bubble. Arguments supply its style index, an optional voice clip path and its
 * text, which fill an EditText drawn with the bubble background and the inherited recorder panel.
 * Done stops playback, builds a TagTemplate from the current text and clip, merges the initial
 * config into it and posts it with event 221. Cancel stops playback and posts event 223 with no
 * payload, and both then close the hosting activity. Orientation stays locked from onCreate until
 * onDestroy, and the keyboard opens 500 ms after each resume.
 */
package com.belrazo.binder.pageview;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.annotation.TagTemplate;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.MXAudioRecorderPanel;
import com.belrazo.binder.widget.MXResizeLinearLayout;
import com.belrazo.binder.widget.ProgressHud;

public class BubbleEditFragment extends AbstractAudioFragment implements View.OnClickListener {
    /**
     * Row 0 holds backgrounds for bubbles without audio and row 1 for bubbles with audio. The
     * column is itemIndex, which must be 0 to 5; for example, row 1 at index 2 is speech_bubble_3.
     */
    public static final int[][] bubbleBackgrounds = {{R.drawable.speech_bubble_1_noaudio, R.drawable.speech_bubble_2_noaudio, R.drawable.speech_bubble_3_noaudio, R.drawable.speech_bubble_4_noaudio, R.drawable.speech_bubble_5_noaudio, R.drawable.speech_bubble_6_noaudio},
            {R.drawable.speech_bubble_1, R.drawable.speech_bubble_2, R.drawable.speech_bubble_3, R.drawable.speech_bubble_4, R.drawable.speech_bubble_5, R.drawable.speech_bubble_6}};
    private static final String logTag2 = BubbleEditFragment.class.getSimpleName();

    private MXResizeLinearLayout rootLayout;

    private FrameLayout voiceTextContainer;
    private ImageButton rightButton;
    private ImageButton leftButton;

    /**
     * Stays 0 when no arguments are given; getInt also returns 0 for a missing key.
     */
    private int itemIndex = 0;
    private String textContent = "";

    EditText bubbleTextEdit;

    /**
     * Snapshot of the values passed in, kept so that onDoneClicked can merge it into the edited
     * result.
     */
    TagTemplate bubbleConfig;

    public BubbleEditFragment() {
        bubbleConfig = new TagTemplate(true);
    }

    @Override
    protected int getTitleResId() {
        return R.string.Speech_Bubble;
    }

    @Override
    protected void onKeyboardShown() {
        if (voiceTextContainer != null) {
            voiceTextContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onKeyboardHidden() {
        if (voiceTextContainer != null) {
            voiceTextContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.lockOrientation(true, getActivity());
        if (getArguments() != null) {
            itemIndex = getArguments().getInt("@bubble_init_item_index@");
            recordPath = getArguments().getString("@bubble_voice_path@");
            textContent = getArguments().getString("@bubble_text_string@");

            bubbleConfig.hasAudio = (recordPath != null);
            bubbleConfig.index = itemIndex;

            // Copied only when present, so a missing key leaves the config's own value in place.
            if (textContent != null)
                bubbleConfig.text = new String(textContent);

            if (recordPath != null)
                bubbleConfig.path = new String(recordPath);
        }
    }

    @Override
    public void onDestroy() {
        UiUtils.lockOrientation(false, getActivity());
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bubble_edit, container, false);

        rootLayout = (MXResizeLinearLayout) root.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            rootLayout.setOnResizeListener(this);
        }

        voiceTextContainer = (FrameLayout) root.findViewById(R.id.fl_voice_text);
        bubbleTextEdit=(EditText)root.findViewById(R.id.edt_bubble_text);
        recorderPanel = (MXAudioRecorderPanel) root.findViewById(R.id.audio_rec_panel);
        if (recorderPanel != null) {
            recorderPanel.setOnEventListener(this);
            recorderPanel.setVisibility(View.VISIBLE);
        }
        bubbleTextEdit.setText(textContent);
        // Runs after recorderPanel is found, since loading the duration writes the time into the
        // panel.
        if (recordPath != null) {
            loadAudioDuration();
        }

        View fontMenu = root.findViewById(R.id.ll_text_font_menu);
        fontMenu.setVisibility(View.GONE);

        this.rootView = root;

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }

        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        // Duration and text are applied here too, after onCreateView; both writes read the same
        // fields, so the results match.
        if (recordPath != null) {
            loadAudioDuration();
        }
        if (textContent != null) {
            bubbleTextEdit.setText(textContent);
        }
        // The background always comes from row 0, the no-audio set, whatever recordPath holds; the
        // audio row is applied only to the result in onDoneClicked.
        bubbleTextEdit.setBackgroundResource(bubbleBackgrounds[0][itemIndex]);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(bubbleTextEdit != null) {
            // Focus is taken now, and ShowKeyboardRunnable opens the keyboard for this field 500
            // ms later on this thread's looper.
            bubbleTextEdit.requestFocus();
            new Handler().postDelayed(new ShowKeyboardRunnable(this),500);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the ids btn_left_text and btn_right_text trigger actions; clicks from any other
        // view are ignored.
        int id = v.getId();

        if (id == R.id.btn_left_text) {
            onCancelClicked();
        } else if (id == R.id.btn_right_text) {
            onDoneClicked();
        }
    }

    private void onCancelClicked() {
        stopPlayback();

        // Event 223 carries no payload, so listeners learn only that editing was cancelled.
        Event event = new Event(223);
        SharedInstances.getSharedInstance().post(event);
        finishEditing();
    }

    private void onDoneClicked() {
        stopPlayback();
        // Built from the live edit state: the current path, the typed text, and a background
        // chosen by whether audio is present.
        TagTemplate bubble = new TagTemplate(true);
        bubble.path = recordPath;
        bubble.hasAudio = recordPath != null;
        bubble.text = bubbleTextEdit.getText().toString();
        // With a clip and itemIndex 3 this picks row 1, column 3, which is speech_bubble_4;
        // without a clip it picks row 0, column 3.
        bubble.resId = bubbleBackgrounds[bubble.hasAudio ? 1 : 0][itemIndex];
        bubble.index = itemIndex;

        // Merged after the fields are set, so the result combines the edited values with the
        // initial config according to TagTemplate.merge.
        bubble.merge(this.bubbleConfig);

        // Event 221 carries the merged bubble in extra1.
        Event event = new Event(221);
        event.extra1 = bubble;
        SharedInstances.getSharedInstance().post(event);
        finishEditing();
    }

    /**
     * Dismisses any progress HUD, restoring orientation, and finishes the activity on the stack.
     */
    protected void finishEditing() {
        ProgressHud.dismissAndRestoreOrientation();
        ActivityUtils.finishStackActivity(getActivity());
    }
}
