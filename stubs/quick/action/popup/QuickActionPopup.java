package quick.action.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Replacement for the quick-action popup (not served): a popup under an anchor view showing either
 * one button per item, laid out in the given orientation, or a content view of the caller's. A tap
 * on an item goes to the listener, which closes the popup by returning true.
 */
public class QuickActionPopup {
	public interface OnActionItemClickListenerKK {
		boolean onItemClick(int actionId);

		void onDismiss();
	}

	private final Context context;
	private final PopupWindow window;
	private final LinearLayout itemPanel;
	private OnActionItemClickListenerKK listener;

	public QuickActionPopup(Context context, int orientation) {
		this.context = context;
		itemPanel = new LinearLayout(context);
		itemPanel.setOrientation(orientation == LinearLayout.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		window = new PopupWindow(itemPanel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
	}

	public void setListener(OnActionItemClickListenerKK listener) {
		this.listener = listener;
	}

	public void setItems(List<QuickActionItem> items) {
		itemPanel.removeAllViews();
		for (final QuickActionItem item : items) {
			Button button = new Button(context);
			button.setText(item.getTitleRes());
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener == null || listener.onItemClick(item.getActionId())) {
						window.dismiss();
					}
				}
			});
			itemPanel.addView(button);
		}
		window.setContentView(itemPanel);
	}

	public void setContentView(View view) {
		window.setContentView(view);
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
