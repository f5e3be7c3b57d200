package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the ActionSheet widget (not served): a dialog at the bottom of the screen with
 * one button per item and a cancel button. A click on an item reports its id to the listener;
 * every dismissal reports whether it was a cancel.
 */
public class ActionSheet extends DialogFragment {
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	public static class ActionItem {
		private final String title;
		private final int id;

		public ActionItem(String title, int id) {
			this.title = title;
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public int getId() {
			return id;
		}
	}

	public static class Builder {
		private final Context context;
		private final FragmentManager fragmentManager;
		private String cancelButtonTitle;
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;
		private List<ActionItem> items = new ArrayList<ActionItem>();

		Builder(Context context, FragmentManager fragmentManager) {
			this.context = context;
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelButtonTitle = title;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setOtherButtonItems(List<ActionItem> items) {
			this.items = items;
			return this;
		}

		public ActionSheet show() {
			ActionSheet sheet = new ActionSheet();
			sheet.cancelButtonTitle = cancelButtonTitle;
			sheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
			sheet.listener = listener;
			sheet.items = items;
			sheet.show(fragmentManager, "actionSheet");
			return sheet;
		}
	}

	private String cancelButtonTitle;
	private boolean cancelableOnTouchOutside;
	private ActionSheetListener listener;
	private List<ActionItem> items = new ArrayList<ActionItem>();
	private boolean cancelled = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout panel = new LinearLayout(getActivity());
		panel.setOrientation(LinearLayout.VERTICAL);
		for (final ActionItem item : items) {
			Button button = new Button(getActivity());
			button.setText(item.getTitle());
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelled = false;
					dismiss();
					if (listener != null) {
						listener.onOtherButtonClick(ActionSheet.this, item.getId());
					}
				}
			});
			panel.addView(button);
		}
		Button cancel = new Button(getActivity());
		cancel.setText(cancelButtonTitle != null ? cancelButtonTitle : getString(android.R.string.cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		panel.addView(cancel);
		dialog.setContentView(panel);
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return dialog;
	}

	@Override
	public void onDismiss(android.content.DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismiss(this, cancelled);
		}
	}
}
