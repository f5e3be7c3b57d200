/*
 * Shows the comments of one page in a list with an entry field and forwards user actions to a
 * CommentsListener set by the host. As an Observer, it rebuilds the list whenever a PageAssets
 * update arrives, using the BoardBase2 data source to get the page model. Deleting takes two
 * steps: onDelete stores the comment and shows DeleteCommentDialog, whose OK button finds this
 * fragment in layout_comments_holder and calls submitPendingComment. Sending text is handled by
 * CommentEditorActionListener, which reads commentEditText and listener directly.
 */
package com.belrazo.binder.pageview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardBase;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.EventCallback;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.fragment.DialogQueueListFragment;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.widget.AlertBuilder;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CommentsFragment extends DialogQueueListFragment implements View.OnClickListener, CommentListAdapter.CommentActionListener, Observer {

    public interface CommentsListener {
        void onCommentDeleteRequested(PageItem comment);
        void onCloseRequested();
        void onCommentSubmitted(PageItem comment, String text);
        void onCommentPosted(String text);
    }

    /**
     * Confirmation dialog built from the title and message arguments; the arguments must be set,
     * though the title may be absent. Cancel only dismisses.
     */
    public static class DeleteCommentDialog extends DialogFragment implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            final String title = args.getString("title");
            final String message = args.getString("message");
            AlertBuilder builder = new AlertBuilder(getActivity())
            .setMessage(message);

            if (title != null) {
                builder.setTitle(title);
            }

            builder.setNegativeButton(android.R.string.cancel, this);
            builder.setPositiveButton(android.R.string.ok, this);
            return builder.getDialog();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The fragment in layout_comments_holder must be a CommentsFragment for the cast
                // to succeed; if none is there, the confirmation is dropped.
                CommentsFragment parent = (CommentsFragment)this.getFragmentManager().findFragmentById(R.id.layout_comments_holder);
                if(parent != null) {
                    parent.submitPendingComment();
                }
            }
        }
    }

    private static final String logTag = CommentsFragment.class.getSimpleName();

    private CommentListAdapter adapter;
    /**
     * Last comment passed to onDelete; it stays set after the dialog closes.
     */
    private PageItem pendingComment;
    /**
     * While this is null, PageAssets updates are ignored.
     */
    private BoardBase2 dataSource;

    /**
     * Package-private so that CommentEditorActionListener can read and clear the field and reach
     * the listener.
     */
    EditText commentEditText;
    /**
     * May be null; every use checks it first.
     */
    CommentsListener listener;

    public void setDataSource(BoardBase2 dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before the view exists, so it is ready when onViewCreated attaches
        // it to the list.
        adapter = new CommentListAdapter(getActivity());
        adapter.setActionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setListener(CommentsListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comments, container, false);
        root.setBackgroundResource(R.drawable.pageview_comment_background);
        this.rootView = root;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.getListView().setAdapter(adapter);
        commentEditText=(EditText)view.findViewById(R.id.et_comments);
        commentEditText.setTextColor(Color.WHITE);
        commentEditText.setOnEditorActionListener(new CommentEditorActionListener(this));
        View close=view.findViewById(R.id.iv_close_comments);
        close.setOnClickListener(this);
    }

    /**
     * Both public-view callbacks only log.
     */
    public void onPublicViewUrlRequestSucceeded(String title, String mediaUrl, PageItem item) {
        Logger.logDebug(logTag, "onMediaCommentPublicViewUrlRequestSuccess()");
    }

    public void onPublicViewUrlRequestFailed(int errCode, String title, PageItem item) {
        Logger.logDebug(logTag, "onMediaCommentPublicViewUrlRequestFailed()");
    }

    @Override
    public void update(Observable observable, Object data) {
        // Data that is not PageAssets is ignored. getOrCreatePageModel is called a second time
        // when the first call returns null; if that also returns null, refreshComments shows an
        // empty list.
        if(data instanceof PageAssets) {
            if(dataSource != null) {
                BoardBase group = dataSource.getOrCreatePageModel((PageAssets)data, (EventCallback) null);

                if (group == null) {
                    group = dataSource.getOrCreatePageModel((PageAssets)data, (EventCallback) null);
                }

                refreshComments(group);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_close_comments) {
            closeComments();
        }
    }

    private void closeComments() {
        if(listener != null) {
            listener.onCloseRequested();
        }
    }

    /**
     * Play and share do nothing here.
     */
    @Override
    public void onPlay(View v) {

    }

    @Override
    public void onShare(View v) {

    }

    /**
     * Only stores the comment and asks for confirmation; the delete request is sent from
     * submitPendingComment after OK.
     */
    @Override
    public void onDelete(PageItem comment) {
        pendingComment = comment;
        DeleteCommentDialog dialog=new DeleteCommentDialog();
        Bundle b = new Bundle();
        b.putString("title", ApplicationDelegate.getString(R.string.Confirm));
        b.putString("message", ApplicationDelegate.getString(R.string.Delete_the_comment));
        dialog.setArguments(b);
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onModify(PageItem comment) {
        if(adapter != null) {
            // indexOf returns -1 for a comment not in the adapter, and then the list does not
            // scroll.
            int pos=adapter.indexOf(comment);

            if(pos != -1) {
                super.getListView().smoothScrollToPosition(pos);
            }
        }
    }

    @Override
    public void onUpdate(PageItem comment, String text) {
        if(listener != null) {
            listener.onCommentSubmitted(comment, text);
        }
    }

    /**
     * The group argument is not used; the adapter just redraws its current items.
     */
    public void onDataChanged(BoardBase group) {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the adapter before adding, so the list shows exactly the group's comments, or none
     * when group is null.
     */
    public void refreshComments(BoardBase group) {
        if(adapter != null) {
            adapter.clear();

            if(group != null) {
                List<PageItem> comments = group.getComments();
                adapter.addAll(comments);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears only the selected comment; the items stay in the list.
     */
    public void clearComments() {
        if(adapter != null) {
            adapter.setSelectedComment(null);
        }
    }

    /**
     * Asks the listener to delete the comment stored by onDelete; with no pending comment or no
     * listener it does nothing.
     */
    private void submitPendingComment() {
        if(pendingComment != null && listener != null) {
            listener.onCommentDeleteRequested(pendingComment);
        }
    }
}
