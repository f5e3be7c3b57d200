/*
 * Shows a quick-action popup beside a comment view with delete and modify buttons. Both buttons
 * copy the anchor's tag and share one click listener, so the listener can tell the comment from
 * the tag and the action from the button id.
 */
package com.belrazo.binder.pageview;

import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.QuickActionPopup;

public class CommentQuickActionsPopup extends QuickActionPopup {
	public CommentQuickActionsPopup(View anchorView, View.OnClickListener listener) {
		super(null, anchorView);

		contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.layout_page_comment_quick_actions, container);

		View deleteBtn = contentView.findViewById(R.id.btn_comment_delete);
		deleteBtn.setOnClickListener(listener);
		deleteBtn.setTag(anchorView.getTag());

		View modifyBtn = contentView.findViewById(R.id.btn_comment_modify);
		modifyBtn.setOnClickListener(listener);
		modifyBtn.setTag(anchorView.getTag());
	}
}
