/*
 * Shows the comment feed of a to-do held in a static session controller and lets the user post new
 * comments to it. setTodoModel must be called before the view is created, because onViewCreated
 * reads the entries from that static field; with no model the list starts empty. The fragment is
 * registered on the shared event bus from onCreate to onDestroy, and DeleteMessage events of types
 * 1, 2 and 3 replace the adapter's items with the controller's current entries. onActivityCreated
 * runs after onViewCreated, so the comment input already exists when the "openKeyboard" argument
 * asks for focus.
 */
package com.belrazo.binder.task;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.AbstractSessionController;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.event.DeleteMessage;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentsFragment extends BaseListFragment implements View.OnClickListener, ActionBarConfigurerProvider {

    /**
     * Static, so every instance of this fragment shares it and the last value passed to
     * setTodoModel wins.
     */
    private static AbstractSessionController todoModel;
    private static final String TAG = CommentsFragment.class.getSimpleName();
    private TodoActivityAdapter adapter;
    private ListView listView;
    private EditText commentInput;

    public static void setTodoModel(AbstractSessionController todo) {
        todoModel = todo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Registration lets onMXTodoModelEvent receive bus events; it must stay paired with the
        // unregister in onDestroy.
        SharedInstances.getSharedInstance().register(this);
    }

    /**
     * Returns the "openKeyboard" argument, and false when no arguments bundle was set or the key
     * is absent.
     */
    private boolean shouldOpenKeyboard() {
        if (super.getArguments() != null) {
            return super.getArguments().getBoolean("openKeyboard", false);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        SharedInstances.getSharedInstance().unregister(this);
        super.onDestroy();
    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView is a field inherited from BaseListFragment, so the base class can reach the
    // inflated layout.
    rootView = inflater.inflate(R.layout.fragment_task_comments, container, false);
    return rootView;
  }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(null);

        // Falls back to an empty list when there is no model or it has no entries, so the adapter
        // always gets a non-null list.
        List<FeedItem> activities = null;
        if (todoModel != null) {
            activities = todoModel.getEntries();
        }
        if (activities == null) {
            activities = new ArrayList<FeedItem>();
        }
        adapter = new TodoActivityAdapter(activities, getActivity());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Button sendBtn = (Button) view.findViewById(R.id.btn_send);
        sendBtn.setOnClickListener(new ProgressBarClickListener(this));

        commentInput = (EditText) view.findViewById(R.id.edt_send_comment);
        commentInput.addTextChangedListener(new CommentTextWatcher(this, sendBtn));
    }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // commentInput is assigned in onViewCreated, which the framework runs before this method, so
    // it is not null here.
    if (shouldOpenKeyboard()) {
        commentInput.requestFocus();
        UiUtils.setAdjustResize(getActivity());
    }
  }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Locks orientation while the fragment is visible; onPause unlocks it again.
        UiUtils.lockOrientation(true, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.lockOrientation(false, getActivity());
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean topActivity) {
        return new ActionBarInitializer(this);
    }

    @Override
    public void onClick(View v) {
        // Only the action bar's left text button is handled; it closes the stack activity.
        if (v.getId() == R.id.btn_left_text) {
            ActivityUtils.finishStackActivity(getActivity());
        }
    }

    /**
     * Package-private so other classes in this package can trigger sending. Empty text or a
     * missing model does nothing; otherwise the comment is created, the input cleared and the
     * keyboard hidden, in that order.
     */
    final void sendComment() {
        if (commentInput != null) {
            String text = commentInput.getText().toString();
            if (!text.isEmpty() && todoModel != null) {
                todoModel.createComment(text);
                commentInput.setText("");
                ActivityUtils.hideKeyboard(commentInput.getContext(), commentInput);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onMXTodoModelEvent(DeleteMessage evt) {
        // Types 1, 2 and 3 all reload the whole list from the controller; any other type is
        // ignored.
        switch (evt.getType()) {
            case 1:
            case 2:
            case 3:
                adapter.updateItems(todoModel.getEntries());
                break;
        }
    }
}
