/*
 * Binds page comments (PageItem) to rows showing author, text, age and avatar; items that are
 * available also get a play button, a seconds/size line and a share button. Play and share taps go
 * to the CommentActionListener. The modify icon opens quick actions: an anchored popup on phones,
 * a CommentQuickActionsPopup elsewhere. Their Modify and Delete buttons carry the item as a tag.
 * Modify selects the item, which turns its row into an edit field. Enter or Done there calls
 * submitEdit, which reports the new text and clears the selection.
 */
package com.belrazo.binder.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.ObjectArrayAdapter;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.util.FileSizeFormatter;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.AnchoredPopup;

import java.net.URI;

public class CommentListAdapter extends ObjectArrayAdapter<PageItem> implements View.OnClickListener {

    private CommentActionListener actionListener = null;
    private AnchoredPopup quickActionsPopup;

    public interface CommentActionListener {
        void onPlay(View v);

        void onShare(View v);

        void onModify(PageItem item);

        void onDelete(PageItem item);

        void onUpdate(PageItem item, String comment);
    }

    private PageItem selectedComment;
    private CommentQuickActionsPopup commentEditor;

    public CommentListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        PageItem item = super.getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.owner.setText(item.getAuthorName());
        holder.content.setText(item.getText());
        holder.contentEditAlt.setText(item.getText());

        // The duration is read from getTotalBytes in ms: 5000 shows as "5 sec / size".
        holder.updatedTime.setText(StringUtils2.timeAgo(item.getCreatedTime()));

        URI avator = item.getShareUri();
        if (avator != null) {
            // The avatar is decoded synchronously from the share URI's path on every bind.
            Bitmap bitmap = BitmapFactory.decodeFile((avator.getPath()));
            holder.avatar.setImageBitmap(bitmap);
        } else {
            holder.avatar.setImageResource(R.drawable.user_default_avatar);
        }

        if (item.isAvailable()) {
            holder.playButton.setImageResource(R.drawable.play_button);
            String fileSize = FileSizeFormatter.format(item.getLocalSize());
            // Integer division truncates: a getTotalBytes of 65400 shows "65 sec / " followed by
            // the formatted local size.
            String duration = String.format("%d sec / %s", item.getTotalBytes() / 1000L, fileSize);
            holder.duration.setText(duration);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.recPlayLayout.setVisibility(View.VISIBLE);
        } else {
            // Unavailable items clear the play icon and duration. The share button stays
            // INVISIBLE, keeping its space, while the play layout is GONE.
            holder.playButton.setImageURI(null);
            holder.duration.setText(null);
            holder.shareButton.setVisibility(View.INVISIBLE);
            holder.recPlayLayout.setVisibility(View.GONE);
        }
        // Rows are matched by identity, not equals, so only the exact PageItem object given to
        // setSelectedComment becomes an edit field.
        if (selectedComment != null && selectedComment == item) {
            holder.content.setVisibility(View.GONE);
            holder.contentEdit.setVisibility(View.VISIBLE);
            holder.contentEdit.requestFocus();
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.contentEdit.setVisibility(View.GONE);
        }

        // The buttons carry the item as their tag, so the shared onClick can tell which comment
        // was tapped.
        holder.playButton.setTag(item);
        holder.shareButton.setTag(item);
        holder.modifyButton.setTag(item);

        // The modify icon shows only when the comment is the user's own or the user is its owner.
        if (item.isOwner() || item.isCurrentUser()) {
            holder.modifyButton.setVisibility(View.VISIBLE);
        } else {
            holder.modifyButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // Listeners are attached once, when the row is created. bindView only updates content and
        // tags, so recycled rows keep them.
        View convertView = LayoutInflater.from(context).inflate(R.layout.row_comment, null);

        ViewHolder holder = new ViewHolder();
        holder.owner = (TextView) convertView.findViewById(R.id.tv_owner);
        holder.content = (TextView) convertView.findViewById(R.id.tv_content);
        holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
        holder.updatedTime = (TextView) convertView.findViewById(R.id.tv_updated_time);
        holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_avator1);
        holder.playButton = (ImageView) convertView.findViewById(R.id.iv_play);
        holder.shareButton = (ImageView) convertView.findViewById(R.id.iv_share);
        holder.modifyButton = (ImageView) convertView.findViewById(R.id.iv_modify);
        holder.recPlayLayout = convertView.findViewById(R.id.ll_rec_play);
        holder.contentEdit = (EditText) convertView.findViewById(R.id.et_content);
        holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
        holder.contentEditAlt = (EditText) convertView.findViewById(R.id.et_content);
        // The key listener and the editor listener both call submitEdit, so either Enter or the
        // IME action ends the edit.
        holder.contentEditAlt.setOnKeyListener(new CommentKeyListener(this));
        holder.contentEditAlt.setOnEditorActionListener(new CommentEditorListener(this));
        holder.playButton.setOnClickListener(this);
        holder.shareButton.setOnClickListener(this);
        holder.modifyButton.setOnClickListener(this);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Play and share pass the view itself, while modify and delete
        // pass the PageItem tagged on the popup button.
        int id = v.getId();
        if (id == R.id.iv_play) {
            if (actionListener != null) {
                actionListener.onPlay(v);
            }
        } else if (id == R.id.iv_modify) {
            showQuickActions(v);
        } else if (id == R.id.iv_share) {
            if (actionListener != null) {
                actionListener.onShare(v);
            }
        } else if (id == R.id.btn_comment_modify) {
            // Both popups are dismissed because either may be open, depending on the device type.
            if (quickActionsPopup != null) {
                quickActionsPopup.dismiss();
            }
            if (commentEditor != null) {
                commentEditor.dismiss();
            }
            // Selecting the item re-binds the list, so its row becomes editable before onModify is
            // called.
            setSelectedComment((PageItem) v.getTag());
            if (actionListener != null) {
                actionListener.onModify((PageItem) v.getTag());
            }
        } else if (id == R.id.btn_comment_delete) {
            if (quickActionsPopup != null) {
                quickActionsPopup.dismiss();
            }
            if (commentEditor != null) {
                commentEditor.dismiss();
            }
            if (actionListener != null) {
                actionListener.onDelete((PageItem) v.getTag());
            }
        }
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private void showQuickActions(View v) {
        // On phones, any popup still open is dismissed first, so at most one AnchoredPopup exists.
        // Other devices get a CommentQuickActionsPopup with this adapter as its click handler.
        if (UiUtils.isPhone(ApplicationDelegate.getContext())) {
            View view = LayoutInflater.from(ApplicationDelegate.getContext())
                    .inflate(R.layout.layout_page_comment_quick_actions, null);

            Button modifyButton = (Button) view.findViewById(R.id.btn_comment_modify);
            modifyButton.setOnClickListener(this);
            modifyButton.setTag(v.getTag());

            Button deleteButton = (Button) view.findViewById(R.id.btn_comment_delete);
            deleteButton.setOnClickListener(this);
            deleteButton.setTag(v.getTag());

            if (quickActionsPopup != null) {
                quickActionsPopup.dismiss();
                quickActionsPopup = null;
            }
            quickActionsPopup = new AnchoredPopup(view);

            quickActionsPopup.showAt(v);
        } else {
            commentEditor = new CommentQuickActionsPopup(v, this);
            commentEditor.show();
        }
    }

    /**
     * Passing null ends editing. notifyDataSetChanged re-binds the rows, so the edit field appears
     * or disappears.
     */
    public void setSelectedComment(PageItem commentId) {
        selectedComment = commentId;
        super.notifyDataSetChanged();
    }

    /**
     * v must be an EditText. Empty text is not reported, but editing ends either way. The text is
     * reported with selectedComment, which is null if no row was selected.
     */
    void submitEdit(View v) {
        UiUtils.hideKeyboard(v.getContext(), v);
        EditText textView = (EditText) v;
        Editable editable = textView.getEditableText();
        if (TextUtils.isEmpty(editable.toString()) == false) {
            if (actionListener != null) {
                actionListener.onUpdate(selectedComment, editable.toString());
            }
        }
        setSelectedComment(null);
    }

    /**
     * Row views are cached on the row's tag in newView and read back in bindView, which avoids
     * repeated findViewById calls.
     */
    private static class ViewHolder {
        public TextView owner;
        public TextView content;
        public TextView duration;
        public TextView updatedTime;
        public ImageView avatar;
        public ImageView playButton;
        public ImageView shareButton;
        public ImageView modifyButton;
        public View recPlayLayout;
        public EditText contentEdit;
        public TextView contentText;
        public EditText contentEditAlt;
    }
}
