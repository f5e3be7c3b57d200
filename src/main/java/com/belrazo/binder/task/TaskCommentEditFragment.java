/*
 * Edits a description in a full-screen fragment that reads from and writes to the shared static
 * commentSource. The caller must set it before the view is created, and onDestroy clears it. The
 * input is prefilled with the current description and focused. Done writes changed text back
 * through findRowForName and closes the screen; Close closes it without writing.
 */
package com.belrazo.binder.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.board.AbstractSessionController;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.util.ActivityUtils;

public class TaskCommentEditFragment extends BaseFragment implements View.OnClickListener, ActionBarConfigurerProvider {

    /**
     * Static, so two screens open at once would share one controller; it must be set before
     * onViewCreated for the input to be prefilled.
     */
    public static AbstractSessionController commentSource = null;
    private EditText commentInput = null;

    @Override
    public void onDestroy() {
        commentSource = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {

        rootView = inflater.inflate(R.layout.fragment_task_comment_edit, parent, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentInput = (EditText) view.findViewById(R.id.et_comment);
        if (commentInput != null && commentSource != null) {
            String comment = commentSource.getDescription();
            if (TextUtils.isEmpty(comment)) {
                commentInput.requestFocus();
            } else {
                commentInput.setText(comment);
                // Placing the cursor after the last character lets typing continue the existing
                // text; e.g. a 12-character comment gets selection 12.
                commentInput.setSelection(comment.length());
                rootView.requestFocus();
                commentInput.requestFocus();
            }
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean isHome) {
        return new CommentActionBarConfig(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_right_text) {
            if (commentSource != null && commentInput != null) {
                String comment = commentInput.getText().toString();
                // Unchanged text writes nothing; TextUtils.equals also treats two nulls as equal.
                if (!TextUtils.equals(comment, commentSource.getDescription())) {
                    commentSource.findRowForName(comment);
                }
            }
            // The screen closes whether or not the source and input were available.
            ActivityUtils.finishStackActivity(getActivity());
        } else if (id == R.id.btn_left_text) {
            ActivityUtils.finishStackActivity(getActivity());
        }
    }

}
