package quick.action.popup;

/** Replacement for the quick-action popup's (not served) item: an action id and its title string. */
public class QuickActionItem {
	private final int actionId;
	private final int titleRes;

	public QuickActionItem(int actionId, int titleRes) {
		this.actionId = actionId;
		this.titleRes = titleRes;
	}

	public int getActionId() {
		return actionId;
	}

	public int getTitleRes() {
		return titleRes;
	}
}
