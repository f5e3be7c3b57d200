/*
 * Lets the user pick one of five text tags, five voice tags or six bubble styles, then announces
 * the pick and hands over to an editor. onClick turns a click into an index. notifySelection posts
 * event 220 with a TagTemplate built from that index. A new stack activity is then started with
 * TagEditFragment or BubbleEditFragment and the same index, and the current stack activity is
 * finished. ActionBarBridge sends action bar setup back to setupActionBar.
 */
package com.belrazo.binder.pageview;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.annotation.TagTemplate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.ActionBarView;
import com.belrazo.binder.widget.ProgressHud;

/**
 * The bubble and tags select Fragment
 */
public class BubbleTagsFragment extends BaseFragment implements View.OnClickListener, ActionBarConfigurerProvider {
	private static final String TAG = BubbleTagsFragment.class.getSimpleName();

	/* (non-Javadoc)
	 * @see com.belrazo.binder.fragment.ActionBarConfigurerProvider#createConfigurer(boolean)
	 */
	@Override
	public ActionBarConfigurer createConfigurer(boolean pane) {
		return new ActionBarBridge(this);
	}

	/**
	 * Only a right Cancel button is shown; its click reaches onClick as btn_right_text and closes
	 * the screen.
	 */
	protected void setupActionBar(ActionBarView actionBarView) {
		actionBarView.setTitle(R.string.Bubbles_and_Tags);
		actionBarView.setRightButton(R.string.Cancel);
		actionBarView.hideLeftButton();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every button below uses this fragment as its listener, so onClick must recognise each of
		// these ids.
		rootView = inflater.inflate(R.layout.fragment_bubble, container, false);

		rootView.findViewById(R.id.imgb_text_tag_text).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_good_tag_text).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_warning_tag_text).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_question_tag_text).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_like_tag_text).setOnClickListener(this);

		rootView.findViewById(R.id.imgb_voice_tag_voice).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_good_tag_voice).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_warning_tag_voice).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_questions_tag_voice).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_like_tag_voice).setOnClickListener(this);

		rootView.findViewById(R.id.imgb_bubble1).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_bubble2).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_bubble3).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_bubble4).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_bubble5).setOnClickListener(this);
		rootView.findViewById(R.id.imgb_bubble6).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Ids that match no branch fall through to the final closeFragment, so any click handled
		// here ends this screen.
		int index = 0;
		int id = v.getId();
		if (id == R.id.btn_right_text) {
			closeFragment();
		} else if (id == R.id.imgb_text_tag_text || id == R.id.imgb_good_tag_text || id == R.id.imgb_like_tag_text || id == R.id.imgb_warning_tag_text || id == R.id.imgb_question_tag_text) {
			// Text tags map to 0-4 in the order text, good, warning, question, like; for example
			// the warning button gives index 2 and the icon textTagIcons[0][2].
			index = 0;
			if (id == R.id.imgb_good_tag_text) {
				index = 1;
			} else if (id == R.id.imgb_warning_tag_text) {
				index = 2;
			} else if (id == R.id.imgb_question_tag_text) {
				index = 3;
			} else if (id == R.id.imgb_like_tag_text) {
				index = 4;
			}

			notifySelection(false, false, TagEditFragment.textTagIcons[0][index], index);

			Bundle bundle = new Bundle();
			// false marks a text tag for TagEditFragment; the voice branch sends true under the
			// same keys.
			bundle.putBoolean("@bubble_edit_fragment_type@", false);
			bundle.putInt("@bubble_init_item_index@", index);
			ActivityUtils.startStackActivityWithFragmentClass(getActivity(), MXStackActivity.class, TagEditFragment.class, bundle);
		} else if (id == R.id.imgb_voice_tag_voice || id == R.id.imgb_good_tag_voice || id == R.id.imgb_like_tag_voice || id == R.id.imgb_warning_tag_voice || id == R.id.imgb_questions_tag_voice) {
			// Voice tags use the same 0-4 order as text tags, but their icon comes from
			// voiceTagIcons.
			index = 0;
			if (id == R.id.imgb_good_tag_voice) {
				index = 1;
			} else if (id == R.id.imgb_warning_tag_voice) {
				index = 2;
			} else if (id == R.id.imgb_questions_tag_voice) {
				index = 3;
			} else if (id == R.id.imgb_like_tag_voice) {
				index = 4;
			}

			notifySelection(false, true, TagEditFragment.voiceTagIcons[0][index], index);

			Bundle bundle = new Bundle();
			bundle.putBoolean("@bubble_edit_fragment_type@", true);
			bundle.putInt("@bubble_init_item_index@", index);
			ActivityUtils.startStackActivityWithFragmentClass(getActivity(), MXStackActivity.class, TagEditFragment.class, bundle);
		} else if (id == R.id.imgb_bubble1 || id == R.id.imgb_bubble2 || id == R.id.imgb_bubble3 || id == R.id.imgb_bubble4 || id == R.id.imgb_bubble5 || id == R.id.imgb_bubble6) {
			// Bubbles map bubble1 to bubble6 onto 0-5; for example bubble4 gives index 3 and the
			// background bubbleBackgrounds[0][3].
			index = 0;
			if (id == R.id.imgb_bubble2) {
				index = 1;
			} else if (id == R.id.imgb_bubble3) {
				index = 2;
			} else if (id == R.id.imgb_bubble4) {
				index = 3;
			} else if (id == R.id.imgb_bubble5) {
				index = 4;
			} else if (id == R.id.imgb_bubble6) {
				index = 5;
			}

			notifySelection(true, false, BubbleEditFragment.bubbleBackgrounds[0][index], index);

			Bundle bundle = new Bundle();
			// Only the start index is passed; no type flag is added for bubbles.
			bundle.putInt("@bubble_init_item_index@", index);
			ActivityUtils.startStackActivityWithFragmentClass(getActivity(), MXStackActivity.class, BubbleEditFragment.class, bundle);
		}

		// Runs after the editor has been started, so the new stack activity opens while this one
		// finishes.
		closeFragment();
	}

	/**
	 * Dismisses any progress HUD, then finishes the stack activity that hosts this fragment.
	 */
	protected void closeFragment() {
		ProgressHud.dismiss();
		ActivityUtils.finishStackActivity(getActivity());
	}

	/**
	 * Posts event 220 carrying a TagTemplate, so any subscriber on the shared instance sees the
	 * pick whether or not an editor opens afterwards.
	 */
	protected void notifySelection(boolean bBubble, boolean bVoice, int resId, int index) {
		// The event is posted before any editor starts and carries the bubble-or-tag kind, the
		// voice flag, the icon resource and the index in extra1.
		Event event = new Event(220);

		TagTemplate info = new TagTemplate(bBubble);
		info.isAudioTag = bVoice;
		info.resId = resId;
		info.index = index;

		event.extra1 = info;
		SharedInstances.getSharedInstance().post(event);

		Log.d(TAG, "onSelected isBubble=" + bBubble + " mIndex=" + index);
	}
}
