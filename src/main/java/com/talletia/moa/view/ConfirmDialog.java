package com.talletia.moa.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.moa.R;

/**
 * A titled message with an OK and a cancel button (ids btn_dlg_ok and btn_dlg_cancel). Both buttons
 * close the dialog until a listener is set with setButtonsClickListener; that listener decides.
 */
public class ConfirmDialog extends Dialog {

	private final TextView titleView;
	private final TextView messageView;
	private final Button okButton;
	private final Button cancelButton;
	private Object tag;

	public ConfirmDialog(Context context) {
		this(context, false);
	}

	/**
	 * @param closeOnOutsideTouch whether a touch outside the dialog closes it
	 */
	public ConfirmDialog(Context context, boolean closeOnOutsideTouch) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		titleView.setVisibility(View.GONE);
		messageView = new TextView(context);
		messageView.setId(R.id.dialog_message_textview);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setPadding(0, pad / 2, 0, pad / 2);
		LinearLayout buttons = new LinearLayout(context);
		okButton = new Button(context);
		okButton.setId(R.id.btn_dlg_ok);
		okButton.setText(R.string.ok);
		cancelButton = new Button(context);
		cancelButton.setId(R.id.btn_dlg_cancel);
		cancelButton.setText(R.string.cancel);
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(cancelButton, half);
		buttons.addView(okButton, new LinearLayout.LayoutParams(half));
		root.addView(titleView);
		root.addView(messageView);
		root.addView(buttons);
		setContentView(root);
		setCanceledOnTouchOutside(closeOnOutsideTouch);
		setButtonsClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public ConfirmDialog(Context context, int titleRes) {
		this(context, false);
		setDialogTitle(titleRes);
	}

	public void setDialogTitle(int titleRes) {
		setTitle(getContext().getString(titleRes));
	}

	public void setTitleText(int titleRes) {
		setDialogTitle(titleRes);
	}

	@Override
	public void setTitle(int titleRes) {
		setDialogTitle(titleRes);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setMessage(int messageRes) {
		messageView.setText(messageRes);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	public void setDialogMessage(int messageRes) {
		setMessage(messageRes);
	}

	public CharSequence getMessage() {
		return messageView.getText();
	}

	public void setCancelVisible(boolean visible) {
		cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setButtonsClickListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}
