/*
 * Binds a list of chat feed items to Android row views, choosing a row layout from each item's
 * view type and its selected flag. newView inflates the layout and fills a ViewHolder with
 * whatever subviews that layout has. bindView later reads that holder back and dispatches to one
 * bind method per view type, which set text, images, progress and tags. Clicks and long clicks on
 * tagged subviews become ItemAction callbacks on the ChatListener, which also supplies the board
 * presenter and drives audio progress. updateDateSeparators must run after the list changes so
 * that bindTimeStamp knows which rows show a time stamp.
 */
package com.belrazo.binder.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.ScreenSize;
import com.belrazo.binder.adapter.FilterableDynamicArrayAdapter;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BinderTypes.BoardAccessLevel;
import com.belrazo.binder.board.BinderTypes.FeedEventType;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardResource;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.MXAvatarImageView;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The adapter is also the click and long-click listener for every interactive subview it creates.
 * onClick and onLongClick work out the row and the action from the subview id and its FeedItem
 * tag.
 */
public class ChatAdapter extends FilterableDynamicArrayAdapter<FeedItem> implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Callbacks supplied by the host. onItemAction receives the action, the row item, the view
	 * touched and an extra tag such as the to-do resource, the edit description or an attachment
	 * index. The item is null for to-do, add-members and container long-click actions.
	 */
	public interface ChatListener {
		void onItemAction(ItemAction action, FeedItem item, View v, Object tag);

		/**
		 * Supplies the board presenter used for board descriptions, to-do activity counts and page
		 * indices; it may return null, and callers check for that.
		 */
		BoardBase2 getPresenter();

		/**
		 * Called while an audio row is playing or recording, with that row's progress bar and
		 * timer text, so the host keeps them updated.
		 */
		void updateAudioPlayback(ProgressBar audioProgress, TextView audioTimer,
				boolean forceReset);
	}

	/**
	 * Actions reported through ChatListener.onItemAction. Which one fires depends on the subview
	 * id and, for some ids, on the item's view type.
	 */
	public enum ItemAction {
		AUDIO, AVATAR, AVATAR_LONG, VIDEO, EXTRA, PAGE, ANNOTATE, EDIT, COMMENT, SHARE, EMAIL_RESOURCE, EMAIL_RESOURCE_SHARE, TODO, NOTE, TODO_LONG, CONTAINER_LONG, BEGINNING_EDIT, BEGINNING_ADD_MEMBERS
	}

	/**
	 * Audio and video state kept in the feed event's tag; bindAudioState reads a missing tag as
	 * NORMAL.
	 */
	public enum PlaybackState {
		NORMAL, DOWNLOAD, PLAYING, RECORDING
	}

	/**
	 * Filter modes for setFilterMode: CHAT keeps only plain comments, NONE keeps every item.
	 */
	public enum ChatFilter {
		NONE, CHAT
	}

	/**
	 * Cache of a row's subviews, built in newView and stored as the row's tag. Only the fields the
	 * chosen layout provides are set and the rest stay null, so the bind methods check for null
	 * before touching most of them.
	 */
	public static class ViewHolder {
		public TextView contentText;
		public TextView fromName;
		public TextView titleText;
		public ViewGroup infoContainer;
		public MXAvatarImageView avatarView;
		public TextView timerStamp;
		public ProgressBar progressBar;
		public ProgressBar audioLoading;
		public ImageView picView;
		public ImageView videoPlayButton;
		public ImageView extraButton;
		public ImageView actionButton;
		public ImageView annotateButton;
		public ImageView commentButton;
		public ImageView noteButton;
		public TextView commentCount;
		public TextView commentText;
		public ProgressBar loadingBar;
		public TextView activitiesText;
		public RelativeLayout dueDateContainer;
		public TextView dueDateText;
		public View slideCancelView;
		public TodoContent todoContent;
		public TodoActionContent todoActions;
		public ImageView attachmentDropdown;
		public ViewGroup attachmentLayout;
		public LinearLayout bottomLayout;
		public ImageView pageIndicator;
		public LinearLayout todoLayout;
		public TextView descriptionText;
		public ImageView editButton;
		public TextView addMembersButton;
		public View separator;
	}

	/**
	 * Receiver of item actions. It is null until setListener and after clearListener; while null,
	 * clicks and presenter lookups are skipped.
	 */
	private ChatListener listener;
	/**
	 * One flag per row, true where that row shows its time stamp. updateDateSeparators rebuilds it
	 * and bindTimeStamp reads it by position.
	 */
	private List<Boolean> dateSeparators;

	/**
	 * BB-code processor from the kefirsf library; bindTalkRow runs rich comment text through it
	 * and passes the result to Html.fromHtml.
	 */
	private org.kefirsf.bb.TextProcessor timeZone = org.kefirsf.bb.BBProcessorFactory.getInstance().create();

	public ChatAdapter(Context context) {
		super(context);
		dateSeparators = new ArrayList<Boolean>();
	}

	public void setListener(ChatListener listener) {
		this.listener = listener;
	}

	public void clearListener() {
		this.listener = null;
	}

	/**
	 * Rebuilds the separator flags by walking from the last item back to the first. Each item's
	 * time is compared with an anchor time, which moves each time a new group starts. An item with
	 * a null event counts as Long.MAX_VALUE.
	 */
	public void updateDateSeparators() {

		dateSeparators.clear();

		// An empty adapter leaves the flag list empty, so bindTimeStamp shows no stamps at all.
		if (getCount() > 0) {

			long previousTime = Long.MAX_VALUE;

			// The last item's time is the first anchor, and each test subtracts the earlier item's
			// time from the anchor.
			FeedItem lastItem = getItem(getCount() - 1);

			FeedItem previousItem;

			if (lastItem.getEvent() != null) {
				previousTime = lastItem.getEvent().getTimestamp();
			}

			for (int i = getCount() - 2; i >= 0; i--) {

				previousItem = getItem(i);

				long feedTime = Long.MAX_VALUE;
				if (previousItem.getEvent() != null) {
					feedTime = previousItem.getEvent().getTimestamp();
				}

				// a new separator starts once more than five minutes lie between feeds
				if (previousTime - feedTime > 5 * 60 * 1000) {
					// Example: an anchor of 1,000,000 ms and an earlier item at 600,000 ms differ
					// by 400,000, over the 300,000 ms limit, so the flag is true and 600,000
					// becomes the anchor. An item at 800,000 ms would differ by 200,000 and get
					// false. Each flag is inserted at the front of the list.
					dateSeparators.add(0, true);
					previousTime = feedTime;
				} else {
					dateSeparators.add(0, false);
				}
			}

			// Index 0 always gets a stamp; after this the list holds getCount() flags.
			dateSeparators.add(0, true);
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when rows are inserted or removed ahead
		// of it.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each item view type is paired with the selected flag: selected rows get even numbers,
		// others odd. Example: view type 8 gives 16 when selected and 17 when not. A null item
		// gives -1.
		FeedItem item = getItem(position);
		int selected = 0;
		if (item == null)
			return -1;
		else {
			if (!item.isSelected())
				selected = 1;
			return (selected + item.getViewType() * 2);
		}
	}

	@Override
	public int getViewTypeCount() {

		// Must exceed the largest value getItemViewType returns. View type 14 unselected gives 29,
		// so 30 types cover 0 through 29.
		return 30;
	}

	@Override
	protected void bindView(View view, Context context, int position) {

		// newView attached this holder. Rows built for view type 13 or unknown types have an empty
		// holder and no bind case below.
		ViewHolder holder = (ViewHolder) view.getTag();
		FeedItem item = getItem(position);

		if (item != null) {
			// picView and infoContainer carry the item so that onClick can find the row behind a
			// tap.
			if (holder.picView != null) {
				holder.picView.setTag(item);
			}

			if (holder.infoContainer != null) {
				holder.infoContainer.setTag(item);
			}

			// The time stamp is bound for every view type, before the type-specific binding runs.
			bindTimeStamp(holder, position, context, item.getEvent());

			switch (item.getViewType()) {
			case 0:
				bindAudioState(holder, item);
				break;
			case 1:
				bindTalkRow(holder, item);
				break;
			case 2:
				bindCommentRow(holder, item, context);
				break;
			case 3:
				bindRelationshipRow(holder, item, context);
				break;
			case 4:
				bindFileRow(holder, item);
				break;
			case 5:
				bindVideoRow(holder, item, context);
				break;
			case 6:
				bindAnnotationRow(holder, item, context);
				break;
			case 7:
				bindWebLinkRow(holder, item, context);
				break;
			case 8:
				bindPictureRow(holder, item, context);
				break;
			// View type 12 shares the picture binding with 8; bindPageIndicator and
			// bindPageSummary tell them apart by view type.
			case 12:
				bindPictureRow(holder, item, context);
				break;
			case 9:
				bindGroupCallRow(holder, item, context);
				break;
			case 10:
				bindEmailRow(holder, item, context);
				break;
			case 11:
				bindTodoRow(holder, item, context);
				break;
			case 14:
				bindBeginningRow(holder, item);
				break;
			}
		}
	}

	/**
	 * Fills the beginning row: the description text, the add-members button with its separator,
	 * and the edit button.
	 */
	private void bindBeginningRow(ViewHolder holder, FeedItem item) {

		if (holder == null || item == null) {
			return;
		}

		String description = null;
		// Without a listener or presenter the description stays null, and the generated beginning
		// text is used instead.
		BoardBase2 binder = listener != null ? listener.getPresenter() : null;
		if (binder != null) {
			description = binder.getBoardDescription();
		}

		if (holder.descriptionText != null) {
			if (TextUtils.isEmpty(description)) {
				// if the description is empty, we should add our beginning
				// description
				description = beginningText(item);
			}

			holder.descriptionText.setText(description);
		}

		// getEvent() is used without a null check, so a beginning item must carry an event.
		BoardItem board = item.getEvent().getBoard();

		if (board != null) {
			if (holder.addMembersButton != null) {
				holder.addMembersButton.setVisibility(board.canAddMembers() ? View.VISIBLE
						: View.GONE);
			}

			// The separator follows the add-members button and is shown only when the board allows
			// adding members.
			if (holder.separator != null) {
				holder.separator.setVisibility(board.canAddMembers() ? View.VISIBLE
						: View.GONE);
			}

			if (holder.editButton != null) {
				// The edit button carries the description string as its tag; onClick passes it on
				// with BEGINNING_EDIT.
				holder.editButton.setTag(description);
				holder.editButton.setVisibility(board.canEdit() ? View.VISIBLE
						: View.GONE);
			}

		}
	}

	/**
	 * Builds the beginning message from a resource string chosen by board kind, filled with the
	 * board title, the owner's full name and the event time. Returns null when the item has no
	 * board.
	 */
	private String beginningText(FeedItem item) {
		String text = null;

		if (item != null) {

			BoardItem board = item.getEvent().getBoard();

			if (board != null) {

				// format the beginning message
				String boardName = BinderHelper.getBoardTitle(board);
				String ownerName = null;
				BoardUserProfile owner = board.getOwner();
				if (owner != null) {
					ownerName = owner.getFullName();
				}

				// Conversations use the chat wording; every other board uses the binder wording.
				int resId = (board.isConversation() ? R.string.This_is_the_beginning_of_the_chat_binder
						: R.string.This_is_the_beginning_of_the_binder);

				// Null or empty names become empty strings, so the formatted text never contains
				// the word null.
				text = ApplicationDelegate.getFormattedString(
						resId,
								TextUtils.isEmpty(boardName) ? "" : boardName,
								TextUtils.isEmpty(ownerName) ? "" : ownerName,
								UiUtils.formatDateTime(
										ApplicationDelegate.getContext(), item
										.getEvent().getTimestamp(), false));
			}
		}

		return text;
	}

	/**
	 * Binds a to-do feed row. The event-specific part is chosen by feed type, then the shared
	 * to-do text, completion state, activity count and avatar follow. A row whose event has no
	 * to-do resource returns before anything changes.
	 */
	private void bindTodoRow(ViewHolder holder, FeedItem item, Context context) {
		if (item == null || holder == null) {
			return;
		}

		ResourceItem todo = item.getEvent().getTodoItem();

		if (todo == null) {
			return;
		}

		if (holder.todoLayout != null) {
			// The container carries the item so that onClick and onLongClick can reach the to-do.
			holder.todoLayout.setTag(item);
		}

		BinderTypes.FeedEventType eventType = item.getEvent().getFeedType();

		// Feed types not listed here leave the action, title and due-date views as the recycled
		// row had them.
		switch (eventType) {
		case FEED_TODO_ASSIGN:
			bindTodoAssigned(holder, item, todo, context);
			break;
		case FEED_TODO_UPDATE:
			bindTodoUpdated(holder, item, context);
			break;
		case FEED_TODO_ATTACHMENT:
			bindTodoAttachment(holder, item, context);
			break;
		case FEED_TODO_DUE_DATE:
			bindTodoDueDate(holder, item, todo, context);
			break;
		case FEED_TODO_COMMENT:
			bindTodoCommented(holder, item, context);
			break;
		case FEED_TODO_DELETE:
			bindTodoDeleted(holder, item, context);
			break;
		case FEED_TODO_CREATE:
			bindTodoCreated(holder, item, context);
			break;
		case FEED_TODO_COMPLETE:
			bindTodoCompleted(holder, item, context);
			break;
		case FEED_TODO_REOPEN:
			bindTodoReopened(holder, item, context);
			break;
		case FEED_TODO_DUE_DATE_ARRIVE:
			bindTodoDueDateArrived(holder, item, context);
			break;
		}

		// Created and reopened to-dos get the highlight style; every other event gets the plain
		// style.
		if (holder.todoContent != null) {
			holder.todoContent.setCompleted(todo.isCompleted());

			if (eventType == BinderTypes.FeedEventType.FEED_TODO_CREATE ||
					eventType == BinderTypes.FeedEventType.FEED_TODO_REOPEN) {
				holder.todoContent.applyHighlightStyle();
			} else {
				holder.todoContent.applyPlainStyle();
			}

			holder.todoContent.setTodoContent(todo.getName());
		}

		if (holder.activitiesText != null && listener != null) {
			int count;

			// The activity count comes from the presenter, and the text is set only when the count
			// exceeds one.
			BoardBase2 board = listener.getPresenter();

			if (board != null) {
				count = board.countFeedItems(todo);

				if (count > 1) {

					String countText = ApplicationDelegate.getQuantityString(
							R.plurals.activities, count,
							count);
					holder.activitiesText.setText(countText);
				}

				// Example: a count of 3 on an update event shows the plural text. The same count
				// on a create or delete event hides it, and so does any count of 1 or less.
				holder.activitiesText
				.setVisibility(count <= 1 || isTodoAddedOrRemoved(
						eventType) ? View.GONE : View.VISIBLE);
			}
		}

		bindAvatar(holder, item);
	}

	/**
	 * True for the create and delete events, whose rows never show an activity count.
	 */
	private boolean isTodoAddedOrRemoved(BinderTypes.FeedEventType eventType) {
		return (eventType == BinderTypes.FeedEventType.FEED_TODO_DELETE ||
				eventType == BinderTypes.FeedEventType.FEED_TODO_CREATE);
	}

	/**
	 * Due date reached: shows the action line with the to-do's name, or empty text when the event
	 * has no to-do, and hides the due-date box.
	 */
	private void bindTodoDueDateArrived(ViewHolder holder, FeedItem item,
			Context context) {
		if (holder.todoActions != null) {
			holder.todoActions.setVisibility(View.VISIBLE);
			holder.todoActions.setSpacerVisible(false);

			String text;

			if (item.getEvent().getTodoItem() != null) {
				text = context.getString(R.string._is_due,
						item.getEvent().getTodoItem().getName());
			} else {
				text = "";
			}

			holder.todoActions.setAction(text);

			// The title is set only when the action view exists, because it sits inside that
			// check.
			if (holder.titleText != null) {
				holder.titleText.setVisibility(View.VISIBLE);
				String actor = BinderHelper.getFeedItemTitle(item.getEvent());
				text = context.getString(R.string._updated_, actor);
				holder.titleText.setText(text);
			}
		}

		if (holder.dueDateContainer != null) {
			holder.dueDateContainer.setVisibility(View.GONE);
		}

		if (holder.todoContent != null) {
			holder.todoContent.setSpacerVisible(false);
		}
	}

	/**
	 * Reopened: fixed action text, the actor's updated title, no spacer and no due-date box.
	 */
	private void bindTodoReopened(ViewHolder holder, FeedItem item, Context context) {

		if (holder.todoActions != null) {
			holder.todoActions.setVisibility(View.VISIBLE);
			holder.todoActions.setSpacerVisible(false);
			holder.todoActions.setAction(R.string.Reopened);

			if (holder.titleText != null) {
				holder.titleText.setVisibility(View.VISIBLE);
				String actor = BinderHelper.getFeedItemTitle(item.getEvent());
				String text = context.getString(R.string._updated_, actor);
				holder.titleText.setText(text);
			}
		}

		if (holder.todoContent != null) {
			holder.todoContent.setSpacerVisible(false);
		}

		if (holder.dueDateContainer != null) {
			holder.dueDateContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Completed: same layout as reopened, with the completed action text.
	 */
	private void bindTodoCompleted(ViewHolder holder, FeedItem item, Context context) {

		if (holder.todoActions != null) {
			holder.todoActions.setVisibility(View.VISIBLE);
			holder.todoActions.setSpacerVisible(false);
			holder.todoActions.setAction(R.string.Completed);

			if (holder.titleText != null) {
				holder.titleText.setVisibility(View.VISIBLE);
				String actor = BinderHelper.getFeedItemTitle(item.getEvent());
				String text = context.getString(R.string._updated_, actor);
				holder.titleText.setText(text);
			}
		}

		if (holder.todoContent != null) {
			holder.todoContent.setSpacerVisible(false);
		}

		if (holder.dueDateContainer != null) {
			holder.dueDateContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Created: hides the action line. The title shows the actor's added text only on unselected
	 * rows and is hidden on selected ones.
	 */
	private void bindTodoCreated(ViewHolder holder, FeedItem item, Context context) {
		if (holder.todoActions != null) {
			holder.todoActions.setVisibility(View.GONE);
		}

		if (holder.titleText != null) {

			if (item.isSelected()) {
				holder.titleText.setVisibility(View.GONE);
			} else {
				holder.titleText.setVisibility(View.VISIBLE);
				String actor = BinderHelper.getFeedItemTitle(item.getEvent());
				String text = context.getString(R.string._added, actor);
				holder.titleText.setText(text);
			}
		}

		if (holder.todoContent != null) {
			holder.todoContent.setSpacerVisible(false);
		}

		if (holder.dueDateContainer != null) {
			holder.dueDateContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Deleted: fixed delete action text with the actor's updated title.
	 */
	private void bindTodoDeleted(ViewHolder holder, FeedItem item, Context context) {

		if (holder.todoActions != null) {
			holder.todoActions.setVisibility(View.VISIBLE);
			holder.todoActions.setSpacerVisible(false);
			holder.todoActions.setAction(R.string.Delete);

			if (holder.titleText != null) {
				holder.titleText.setVisibility(View.VISIBLE);
				String actor = BinderHelper.getFeedItemTitle(item.getEvent());
				String text = context.getString(R.string._updated_, actor);
				holder.titleText.setText(text);
			}
		}

		if (holder.todoContent != null) {
			holder.todoContent.setSpacerVisible(false);
		}

		if (holder.dueDateContainer != null) {
			holder.dueDateContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Commented: the action line shows the reply text when there is one, and the title uses the
	 * commented wording. A missing or empty reply leaves the comment text the recycled row already
	 * had.
	 */
	private void bindTodoCommented(ViewHolder holder, FeedItem item, Context context) {

		if (holder.todoActions != null) {
			holder.todoActions.setVisibility(View.VISIBLE);
			holder.todoActions.setSpacerVisible(false);

			PageItem comment = item.getEvent().getReplyItem();

			if (comment != null) {
				String txt = comment.getText();
				if (!TextUtils.isEmpty(txt)) {
					holder.todoActions.setComment(txt);
				}
			}

		}

		if (holder.titleText != null) {
			holder.titleText.setVisibility(View.VISIBLE);
			String actor = BinderHelper.getFeedItemTitle(item.getEvent());
			String text = context.getString(R.string._commented_, actor);
			holder.titleText.setText(text);
		}

		if (holder.todoContent != null) {
			holder.todoContent.setSpacerVisible(false);
		}

		if (holder.dueDateContainer != null) {
			holder.dueDateContainer.setVisibility(View.GONE);
		}


	}

	/**
	 * Due date set: hides the action line, shows the spacer and the due-date box, and writes the
	 * due date as BinderHelper's relative time text.
	 */
	private void bindTodoDueDate(ViewHolder holder, FeedItem item,
			ResourceItem todo, Context context) {

		if (holder.todoActions != null) {
			holder.todoActions.setVisibility(View.GONE);

			if (holder.titleText != null) {
				holder.titleText.setVisibility(View.VISIBLE);
				String actor = BinderHelper.getFeedItemTitle(item.getEvent());
				String text = context.getString(R.string._updated_, actor);
				holder.titleText.setText(text);
			}
		}

		if (holder.todoContent != null) {
			holder.todoContent.setSpacerVisible(true);
		}

		if (holder.dueDateContainer != null) {
			holder.dueDateContainer.setVisibility(View.VISIBLE);
		}

		if (holder.dueDateText != null) {
			holder.dueDateText.setText(getContext().getString(
					R.string.Due_on_,
					BinderHelper.getRelativeTimeString(todo.getDueDate())));
		}
	}

	/**
	 * Attachment changed: fixed action text with the actor's updated title.
	 */
	private void bindTodoAttachment(ViewHolder holder, FeedItem item,
			Context context) {

		if (holder.todoActions != null) {
			holder.todoActions.setVisibility(View.VISIBLE);
			holder.todoActions.setSpacerVisible(false);
			holder.todoActions.setAction(R.string.Updated_the_attachment);

			if (holder.titleText != null) {
				holder.titleText.setVisibility(View.VISIBLE);
				String actor = BinderHelper.getFeedItemTitle(item.getEvent());
				String text = context.getString(R.string._updated_, actor);
				holder.titleText.setText(text);
			}
		}

		if (holder.todoContent != null) {
			holder.todoContent.setSpacerVisible(false);
		}

		if (holder.dueDateContainer != null) {
			holder.dueDateContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * General update: fixed action text with the actor's updated title.
	 */
	private void bindTodoUpdated(ViewHolder holder, FeedItem item,
			Context context) {

		if (holder.todoActions != null) {
			holder.todoActions.setVisibility(View.VISIBLE);
			holder.todoActions.setSpacerVisible(false);
			holder.todoActions.setAction(R.string.updated_a_to_do_item);

			if (holder.titleText != null) {
				holder.titleText.setVisibility(View.VISIBLE);
				String actor = BinderHelper.getFeedItemTitle(item.getEvent());
				String text = context.getString(R.string._updated_, actor);
				holder.titleText.setText(text);
			}
		}

		if (holder.todoContent != null) {
			holder.todoContent.setSpacerVisible(false);
		}

		if (holder.dueDateContainer != null) {
			holder.dueDateContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Assigned: the action line names the primary member as assignee. With no primary member, the
	 * action text is left as it was.
	 */
	private void bindTodoAssigned(ViewHolder holder, FeedItem item,
			ResourceItem todo, Context context) {

		if (holder.todoActions != null) {
			holder.todoActions.setVisibility(View.VISIBLE);
			holder.todoActions.setSpacerVisible(false);

			BoardUserProfile user = item.getEvent().getPrimaryMember();

			if (user != null) {
				String assignee = BinderHelper.getMemberDisplayName(user);
				String text = context.getString(R.string.Assigned_to_,
						assignee);
				holder.todoActions.setAction(text);
			}

			if (holder.titleText != null) {
				holder.titleText.setVisibility(View.VISIBLE);
				String actor = BinderHelper.getFeedItemTitle(item.getEvent());
				String text = context.getString(R.string._updated_, actor);
				holder.titleText.setText(text);
			}
		}

		if (holder.todoContent != null) {
			holder.todoContent.setSpacerVisible(false);
		}

		if (holder.dueDateContainer != null) {
			holder.dueDateContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds an email row: subject or sender as title, body as content, thumbnail and avatar, then
	 * the attachment list according to the item's handled flag.
	 */
	private void bindEmailRow(ViewHolder holder, FeedItem item, Context context) {
		if (item == null || holder == null) {
			return;
		}

		if (holder.titleText != null) {
			String title = item.getEvent().getEmailSubject();
			// An empty subject falls back to the sender address.
			if (TextUtils.isEmpty(title)) {
				title = item.getEvent().getEmailFrom();
			}
			holder.titleText.setText(title);
		}

		if (holder.contentText != null) {
			holder.contentText.setText(item.getEvent().getEmailBody());
		}

		bindThumbnail(holder, item);
		bindAvatar(holder, item);

		if (holder.attachmentDropdown != null) {
			holder.attachmentDropdown.setTag(item);
		}

		// The attachment area starts hidden. It is shown again below only for unhandled emails
		// that have attachments.
		if (holder.attachmentLayout != null) {
			holder.attachmentLayout.setVisibility(View.GONE);
		}

		List<BoardResource> resources = item.getEvent().getOtherPageItems();
		if (resources != null && !resources.isEmpty()) {

			// Once the dropdown has been tapped the flag is set; the attachment rows are then
			// added to infoContainer and the dropdown area stays hidden.
			if (item.isEmailHandled()) {

				if (holder.attachmentLayout != null) {
					holder.attachmentLayout.setVisibility(View.GONE);
				}

				bindAttachments(item, holder);

			} else {

				if (holder.attachmentLayout != null) {
					holder.attachmentLayout.setVisibility(View.VISIBLE);
					// The item keeps its attachment area as its own tag.
					item.setTag(holder.attachmentLayout);
				}

				// Unhandled emails show the dropdown area and no attachment rows, so rows left in
				// a recycled view are removed.
				clearAttachments(holder);
			}

		} else {

			if (holder.attachmentLayout != null) {
				holder.attachmentLayout.setVisibility(View.GONE);
			}

			clearAttachments(holder);
		}
	}

	/**
	 * Binds the avatar and a fixed text line; rows without contentText are skipped.
	 */
	private void bindGroupCallRow(ViewHolder holder, FeedItem item,
			Context context) {
		if (item == null || holder == null || holder.contentText == null) {
			return;
		}
		bindAvatar(holder, item);
		holder.contentText.setText("XXX has started a group call.");
	}

	/**
	 * Binds a web link row as the actor title, the added-a-web-link phrase, a colon and the URL.
	 * With no URL, the text ends with the colon and a space.
	 */
	private void bindWebLinkRow(ViewHolder holder, FeedItem item, Context context) {
		if (item == null || holder == null || holder.contentText == null) {
			return;
		}

		bindAvatar(holder, item);

		// The text view carries the item, and newView registers it for clicks as the bookmark
		// view.
		holder.contentText.setTag(item);

		com.belrazo.binder.board.FeedItem feedEvent = item.getEvent();
		String url = webLinkUrl(feedEvent);
		String text = String.format("%s %s: %s",
				BinderHelper.getFeedItemTitle(feedEvent),
				context.getString(
						R.string.added_a_web_link),
						TextUtils.isEmpty(url) ? "" : url);
		holder.contentText.setText(text);
	}

	/**
	 * Returns the first page's image source as the URL, only for page-create events whose first
	 * page is of URL type, and null otherwise. Page-create events must have a first page, since it
	 * is read without a null check.
	 */
	private String webLinkUrl(com.belrazo.binder.board.FeedItem feedEvent) {
		String url = null;
		if (feedEvent != null
				&& feedEvent.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_CREATE) {
			PageAssets page = feedEvent.getFirstPageItem();
			if (page.getPageType() == PageType.PAGE_TYPE_URL) {
				url = page.getImageSource();
			}
		}
		return url;
	}

	/**
	 * Binds an annotation row: thumbnail, avatar and the actor's annotated-a-page line.
	 */
	private void bindAnnotationRow(ViewHolder holder, FeedItem item,
			Context context) {

		bindThumbnail(holder, item);
		bindAvatar(holder, item);

		String message = BinderHelper.getFeedItemTitle(item.getEvent()) + " "
				+ context.getString(R.string.annotated_a_page);

		if (holder.contentText != null) {
			holder.contentText.setText(message);
		}

	}

	/**
	 * Binds a video row. The play button icon follows the playback state in the event's tag: stop
	 * while PLAYING, play for any other state. A tag that is not a PlaybackState leaves the icon
	 * unchanged.
	 */
	private void bindVideoRow(ViewHolder holder, FeedItem item, Context context) {
		bindThumbnail(holder, item);
		bindPageSummary(holder, item, context);
		bindAvatar(holder, item);

		if (holder.videoPlayButton != null) {
			holder.videoPlayButton.setTag(item);
		}

		PlaybackState state = null;
		Object data = item.getEvent().getTag();
		if (data instanceof PlaybackState) {
			state = (PlaybackState) data;
			if (holder.videoPlayButton != null) {
				if (state == PlaybackState.PLAYING) {
					holder.videoPlayButton.setImageResource(R.drawable.stop_button);
				} else {
					holder.videoPlayButton.setImageResource(R.drawable.play_button);
				}
			}
		}

		// This runs after bindThumbnail, which may have enabled annotation, so video rows always
		// end with annotation disabled.
		if (holder.annotateButton != null) {
			holder.annotateButton.setEnabled(false);
		}

		if (holder.noteButton != null) {
			holder.noteButton.setTag(item);
			// The note button is hidden when the first page is a note page.
			PageAssets page = item.getEvent().getFirstPageItem();
			holder.noteButton
			.setVisibility(page != null
					&& page.getPageType() == PageType.PAGE_TYPE_NOTE ? View.GONE
							: View.VISIBLE);
		}
	}

	/**
	 * Writes the actor title into titleText, which in actor layouts is the actor name view.
	 */
	private void bindActorName(ViewHolder holder, FeedItem item) {
		if (holder.titleText != null) {
			String member = BinderHelper.getFeedItemTitle(item.getEvent());
			holder.titleText.setText(member);
		}
	}

	/**
	 * Binds a file row. The progress block needs progressBar, which newView sets only for selected
	 * rows, so other rows go straight to the name and avatar.
	 */
	private void bindFileRow(ViewHolder holder, FeedItem item) {
		com.belrazo.binder.board.FeedItem feedEvent = item.getEvent();
		if (holder.progressBar != null) {
			// While the event has pending changes, the row shows the upload icon and progress and
			// hides the name and the extra button.
			if (feedEvent.hasChanges()) {
				holder.progressBar.setVisibility(View.VISIBLE);

				if (holder.picView != null) {
					holder.picView.setImageResource(R.drawable.chat_file_upload);
				}

				if (holder.contentText != null) {
					holder.contentText.setVisibility(View.GONE);
				}

				if (holder.extraButton != null) {
					holder.extraButton.setVisibility(View.GONE);
				}

				// File transfer shows the name again along with the progress; the image transfer
				// states update only the progress. Progress is cast to int, so 42.9 becomes 42.
				FeedItem.FeedPagesCreateState state = item.getCreateState();
				if (state == FeedItem.FeedPagesCreateState.FEED_PAGES_CREATE_FILE_TRANSFERING) {

					if (holder.contentText != null) {
						holder.contentText.setVisibility(View.VISIBLE);
					}
					holder.progressBar.setProgress((int) (feedEvent.getProgress()));
				} else if (state == FeedItem.FeedPagesCreateState.FEED_PAGES_CREATE_IMAGE_TRANSFERING
						||
						state == FeedItem.FeedPagesCreateState.FEED_PAGES_CREATE_IMAGE_TRANSFERRED) {
					holder.progressBar.setProgress((int) (feedEvent.getProgress()));
				}
			} else {
				if (holder.picView != null) {
					holder.picView
					.setImageResource(R.drawable.chat_file_unknown);
				}


				if (holder.contentText != null) {
					holder.contentText.setVisibility(View.VISIBLE);
				}

				if (holder.extraButton != null) {
					holder.extraButton.setVisibility(View.VISIBLE);
				}


				holder.progressBar.setVisibility(View.GONE);

			}
		}

		if (holder.extraButton != null) {
			holder.extraButton.setTag(item);
		}

		// The name view carries the item for clicks. An empty resource name leaves the previous
		// text, and a missing resource clears it.
		if (holder.contentText != null) {
			holder.contentText.setTag(item);
			com.belrazo.media.Messages.BoardResource resource = feedEvent.getFileResource();
			if (resource != null) {
				String text = resource.getName();
				if (!TextUtils.isEmpty(text)) {
					holder.contentText.setText(text);
				}
			} else {
				holder.contentText.setText("");
			}

		}
		bindAvatar(holder, item);
	}

	/**
	 * Binds a picture or note row (view types 8 and 12): upload progress while the event has
	 * changes, then thumbnail, actor, summary, avatar, comment count and page indicator.
	 */
	private void bindPictureRow(ViewHolder holder, FeedItem item, Context context) {

		if (holder.progressBar != null) {
			com.belrazo.binder.board.FeedItem feedEvent = item.getEvent();
			if (feedEvent.hasChanges()) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int) (feedEvent.getProgress()));
			} else {
				holder.progressBar.setVisibility(View.GONE);
			}
		}

		// bindActorName fills titleText and bindPageSummary fills contentText; bindActorViews
		// supplied both views.
		bindThumbnail(holder, item);
		bindActorName(holder, item);
		bindPageSummary(holder, item, context);
		bindAvatar(holder, item);
		bindCommentCount(holder, item);
		bindPageIndicator(holder, item);

		if (holder.noteButton != null) {
			holder.noteButton.setTag(item);
		}

	}

	/**
	 * Picks the corner indicator in this order: note for view type 12, then whiteboard pages, then
	 * view type 7. Otherwise the indicator is hidden.
	 */
	private void bindPageIndicator(ViewHolder holder, FeedItem item) {
		if (holder.pageIndicator != null && item != null) {
			if (item.getViewType() == 12) {
				holder.pageIndicator.setImageResource(R.drawable.note_indicator);
				holder.pageIndicator.setVisibility(View.VISIBLE);
			} else if (item.isWhiteboardPage()) {
				holder.pageIndicator.setImageResource(R.drawable.whiteboard_indicator);
				holder.pageIndicator.setVisibility(View.VISIBLE);
			} else if (item.getViewType() == 7) {
				holder.pageIndicator.setImageResource(R.drawable.web_indicator);
				holder.pageIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.pageIndicator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the event's comment count, or empty text when the count is zero or less.
	 */
	private void bindCommentCount(ViewHolder holder, FeedItem item) {
		if (holder.commentCount != null) {
			if (item.getEvent().getCommentCount() > 0) {
				holder.commentCount.setText(String.valueOf(item.getEvent().getCommentCount()));
			} else {
				holder.commentCount.setText("");
			}
		}
	}

	/**
	 * Writes a one-line page event summary into contentText, which must be non-null. The first
	 * page, if any, decides whether the note wording applies.
	 */
	private void bindPageSummary(ViewHolder holder, FeedItem item, Context context) {

		PageAssets page = null;
		if (item.getEvent().getPages().size() > 0) {
			page = item.getEvent().getPages().get(0);
		}
		PageType pageType = page != null ? page.getPageType() : null;

		String member = BinderHelper.getFeedItemTitle(item.getEvent());

		// Branches on feed type: annotation, page creation, comment and note update each get their
		// own phrase after the actor title.
		if (item.getEvent().getFeedType() == FeedEventType.FEED_PAGES_ANNOTATION) {
			String feedName = member + " "
					+ context.getString(R.string.annotated_a_page);
			holder.contentText.setText(feedName);
		} else if (item.getEvent().getFeedType() == FeedEventType.FEED_PAGES_CREATE
				|| item.getEvent().getFeedType() == FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION) {
			if (pageType == PageType.PAGE_TYPE_NOTE) {
				String noteCreation = member + " "
						+ context.getString(R.string.created_a_Belrazo_Clip);
				holder.contentText.setText(noteCreation);
			} else if (item.getEvent().getPages().size() > 1) {
				String feedName = member
						+ " "
						+ context.getString(R.string.added_pages,
								item.getEvent().getPages().size());
				holder.contentText.setText(feedName);
			} else {
				// A single page starts as actor plus added-a-page. With a first page and a
				// presenter, this is replaced by the reference name for resource pages, or by the
				// page description for other pages.
				String feedName = "";
				feedName = member + " "
						+ context.getString(R.string.added_a_page);
				if (page != null && listener != null
						&& listener.getPresenter() != null) {
					if (page.isResourcePage() == true) {
						feedName = page.getReferenceName();
					} else {
						feedName = page.getDescription();
						if (TextUtils.isEmpty(feedName)) {
							// Example: an untitled page at presenter index 0 is shown with the
							// Page string and the number 1.
							int index = listener.getPresenter().getPageIndex(
									item.getEvent()) + 1;
							feedName = context.getString(R.string.Page, index);
						}
					}

				}
				holder.contentText.setText(feedName);
			}
		} else if (item.getEvent().getFeedType() == FeedEventType.FEED_PAGES_COMMENT) {
			String feedName = member + " "
					+ context.getString(R.string.commented_on_a_page);
			holder.contentText.setText(feedName);
		} else if (item.getEvent().getFeedType() == FeedEventType.FEED_PAGES_UPDATE
				&& item.getViewType() == 12) {
			// Page updates get a summary only on note rows (view type 12); every other case clears
			// the text.
			String feedName = member + " "
					+ context.getString(R.string.updated_a_Note);
			holder.contentText.setText(feedName);
		} else {
			holder.contentText.setText("");
		}

	}

	/**
	 * Builds an info line from the actor text and a message chosen by feed type. When the event
	 * has no board, nothing is bound, not even the avatar.
	 */
	private void bindRelationshipRow(ViewHolder holder, FeedItem item,
			Context context) {

		FeedEventType eventType = item.getEvent().getFeedType();
		String message = null;

		BoardItem board = item.getEvent().getBoard();
		if (board != null) {
			if (eventType == FeedEventType.FEED_RELATIONSHIP_JOIN) {
				message = board.isConversation() ? context
						.getString(R.string.joined_this_chat) : context
						.getString(R.string.joined_this_binder);
			} else if (eventType == FeedEventType.FEED_RELATIONSHIP_LEAVE) {
				message = board.isConversation() ? context
						.getString(R.string.left_this_chat) : context
						.getString(R.string.left_this_binder);
			} else if (eventType == FeedEventType.FEED_RELATIONSHIP_INVITE) {
				// Joins the invited members' display names with a comma and a space, so two
				// members read as first name, comma, space, second name.
				StringBuffer userNames = new StringBuffer();
				List<BoardUserProfile> members = item.getEvent().getMembers();
				if (members != null && !members.isEmpty()) {
					for (int i = 0; i < members.size(); i++) {
						String memberName = BinderHelper
								.getMemberDisplayName(members.get(i));
						if (userNames.length() == 0) {
							userNames.append(memberName);
						} else {
							userNames.append(", ");
							userNames.append(memberName);
						}
					}
				}

				message = (board.isConversation() ? context.getString(
						R.string.invited_to_join_this_chat,
						userNames.toString())
						: context.getString(
								R.string.invited_to_join_this_binder,
								userNames.toString()));
			} else if (eventType == FeedEventType.FEED_RELATIONSHIP_DECLINE) {
				message = board.isConversation() ? context
						.getString(R.string.declined_to_join_this_chat)
						: context.getString(R.string.declined_to_join_this_binder);
			} else if (eventType == FeedEventType.FEED_RELATIONSHIP_CANCEL) {
				message = context.getString(R.string.cancelled_the_invitation_to,
						targetName(item.getEvent()));
			} else if (eventType == FeedEventType.FEED_RELATIONSHIP_REMOVE) {
				message = (board.isConversation() ? context.getString(
						R.string.removed_from_this_chat,
						targetName(item.getEvent())) : context
						.getString(R.string.removed_from_this_binder,
								targetName(item.getEvent())));
			} else if (eventType == FeedEventType.FEED_RELATIONSHIP_CHANGE_ROLE) {
				// The role defaults to no access, so a missing primary member falls through to the
				// general changed-roles text.
				BoardAccessLevel role = BoardAccessLevel.BOARD_NO_ACCESS;
				BoardUserProfile member = item.getEvent().getPrimaryMember();
				if (member != null) {
					role = member.getBoardAccessLevel();
				}

				if (BoardAccessLevel.BOARD_READ == role) {
					message = context
							.getString(R.string.changed_role_to_viewer,
									targetName(item.getEvent()));
				} else if (BoardAccessLevel.BOARD_READ_WRITE == role) {
					message = context
							.getString(R.string.changed_role_to_editor,
									targetName(item.getEvent()));
				} else {
					message = context.getString(R.string.changed_roles,
							targetName(item.getEvent()));
				}
			} else if (eventType == FeedEventType.FEED_PAGES_DELETE) {
				// Page deletion uses the plural text when more than one page was removed; null
				// pages leave an empty message.
				message = "";
				List<PageAssets> pages = item.getEvent().getPages();
				if (pages != null) {
					if (pages.size() > 1) {
						message = context.getString(R.string.removed_pages,
								pages.size());
					} else {
						message = context
								.getString(R.string.removed_a_page);
					}
				}
			} else if (eventType == FeedEventType.FEED_BOARD_NAME_CHANGE) {
				// A rename shows the event's new board title.
				message = context.getString(R.string.renamed_this_binder_to,
						item.getEvent().getBoardTitle());
			} else if (eventType == FeedEventType.FEED_BOARD_CREATE) {
				message = board.isConversation() ? context.getString(R.string.has_started_a_chat_)
						: context.getString(R.string.created_this_binder);
			} else if (eventType == FeedEventType.FEED_PAGES_UPDATE) {
				// Page updates here use the viewed wording, with the plural form above one page.
				List<PageAssets> pages = item.getEvent().getPages();
				if (pages != null) {
					if (pages.size() > 1) {
						message = context.getString(R.string.viewed_pages, pages.size());
					} else {
						message = context.getString(R.string.viewed_a_page);
					}
				}
			} else {
				message = "";
			}

			// The actor text and the message are joined with a single space.
			String actor = relationshipText(item.getEvent());
			if (holder.contentText != null) {
				holder.contentText.setText(String
						.format("%s %s", actor, message));
			}
			bindAvatar(holder, item);
		}
	}

	/**
	 * Name of the member the event acts on: the email for email-only members, the display name
	 * otherwise, and the feed title when there is no primary member. Null or empty results, and a
	 * null event, give an empty string.
	 */
	private String targetName(com.belrazo.binder.board.FeedItem event) {

		String text = "";

		if (event != null) {

			BoardUserProfile profile = event.getPrimaryMember();

			if (profile != null) {
				if (profile.isEmailOnly()) {
					text = profile.getUserEmail();
				} else {
					text = BinderHelper.getMemberDisplayName(profile);
				}
			} else {
				text = BinderHelper.getFeedItemTitle(event);
			}

			if (TextUtils.isEmpty(text)) {
				text = "";
			}
		}

		return text;
	}

	/**
	 * Actor text for relationship rows, chosen by feed type. Joins list all joined member names
	 * and leaves use the primary member. Invites, declines, cancellations, removals and role
	 * changes use the owner's email when the owner is email-only, otherwise the feed title. Every
	 * other type uses the feed title.
	 */
	private String relationshipText(com.belrazo.binder.board.FeedItem event) {
		String text = "";

		if (event != null) {
			FeedEventType eventType = event.getFeedType();
			BoardUserProfile profile;

			if (eventType == FeedEventType.FEED_RELATIONSHIP_JOIN) {
				List<String> memberNames = BinderHelper
						.getFeedMemberNames(event);
				// Member names are joined with a comma and a space.
				text = StringUtils.join(memberNames, ", ");
			} else if (eventType == FeedEventType.FEED_RELATIONSHIP_LEAVE) {

				profile = event.getPrimaryMember();

				if (profile != null) {
					if (profile.isEmailOnly()) {
						text = profile.getUserEmail();
					} else {
						text = BinderHelper.getMemberDisplayName(profile);
					}
				} else {
					text = BinderHelper.getFeedItemTitle(event);
				}

			} else if (eventType == FeedEventType.FEED_RELATIONSHIP_INVITE
					|| eventType == FeedEventType.FEED_RELATIONSHIP_DECLINE
					|| eventType == FeedEventType.FEED_RELATIONSHIP_CANCEL
					|| eventType == FeedEventType.FEED_RELATIONSHIP_REMOVE
					|| eventType == FeedEventType.FEED_RELATIONSHIP_CHANGE_ROLE) {

				profile = event.getOwner();

				if (profile != null && profile.isEmailOnly()) {
					text = profile.getUserEmail();
				} else {
					text = BinderHelper.getFeedItemTitle(event);
				}
			} else {
				text = BinderHelper.getFeedItemTitle(event);
			}

			if (TextUtils.isEmpty(text)) {
				text = "";
			}
		}

		return text;
	}

	/**
	 * Binds a comment row. A deleted comment hides the bottom buttons and shows a
	 * deleted-a-comment line; otherwise the comment text and the page summary are shown.
	 * bottomLayout and contentText must be present.
	 */
	private void bindCommentRow(ViewHolder holder, FeedItem item, Context context) {

		PageItem comment = item.getEvent().getComment();
		String text = (comment != null) ? comment.getText() : "";

		if (comment != null && comment.isDeleted()) {
			holder.bottomLayout.setVisibility(View.GONE);

			if (holder.commentText != null) {
				holder.commentText.setText("");
			}
			String feedName = BinderHelper.getFeedItemTitle(item.getEvent())
					+ " " + context.getString(R.string.deleted_a_comment);
			holder.contentText.setText(feedName);
		} else {
			holder.bottomLayout.setVisibility(View.VISIBLE);
			if (holder.commentText != null) {
				holder.commentText.setText(text);
			}

			bindPageSummary(holder, item, context);
		}

		// These run after the summary, and titleText ends up holding the actor name.
		bindCommentCount(holder, item);
		bindActorName(holder, item);
		bindThumbnail(holder, item);
		bindAvatar(holder, item);

		if (holder.noteButton != null) {
			holder.noteButton.setTag(item);
		}

	}

	/**
	 * Binds an audio row from the playback state in the event's tag. A null tag means NORMAL; any
	 * other tag must be a PlaybackState, or the cast fails.
	 */
	private void bindAudioState(ViewHolder holder, FeedItem item) {

		bindAvatar(holder, item);

		PlaybackState state = null;
		// Duration in milliseconds, or 0 when there is no comment item.
		long time = item.getEvent().getCommentItem() != null ? item.getEvent().getCommentItem().getDuration() : 0;
		Object data = item.getEvent().getTag();
		state = data == null ? PlaybackState.NORMAL : (PlaybackState) data;

		if (state == PlaybackState.NORMAL) {

			if (holder.slideCancelView != null) {
				holder.slideCancelView.setVisibility(View.GONE);
			}

			holder.picView.setImageResource(R.drawable.chat_play);
			holder.audioLoading.setVisibility(View.GONE);
			// Seconds with one decimal and at least two integer digits. Example: 5,000 ms prints
			// 05.0 and 12,340 ms prints 12.3.
			DecimalFormat df = new DecimalFormat("00.0");
			String sFormat = df.format(time / 1000.0f);
			holder.contentText.setText(sFormat);
			holder.progressBar.setProgress(0);
			// In every state handled here, the progress bar carries the event as its tag.
			holder.progressBar.setTag(item.getEvent());
		} else if (state == PlaybackState.DOWNLOAD) {
			holder.picView.setImageResource(R.drawable.chat_play);
			holder.audioLoading.setVisibility(View.VISIBLE);
			DecimalFormat df = new DecimalFormat("00.0");
			String sFormat = df.format(time / 1000.0f);
			holder.contentText.setText(sFormat);
			holder.progressBar.setProgress(0);
			holder.progressBar.setTag(item.getEvent());
		} else if (state == PlaybackState.PLAYING) {
			holder.picView.setImageResource(R.drawable.chat_stop);
			holder.audioLoading.setVisibility(View.GONE);
			// In PLAYING and RECORDING the listener updates the progress and the timer, with
			// forceReset set to false.
			holder.progressBar.setTag(item.getEvent());
			if (listener != null) {
				listener.updateAudioPlayback(holder.progressBar,
						holder.contentText, false);
			}
		} else if (state == PlaybackState.RECORDING) {
			// The slide-to-cancel hint shows only while recording and is hidden again in NORMAL.
			if (holder.slideCancelView != null) {
				holder.slideCancelView.setVisibility(View.VISIBLE);
			}
			holder.picView.setImageResource(R.drawable.chat_recording);
			holder.audioLoading.setVisibility(View.GONE);
			holder.progressBar.setTag(item.getEvent());
			if (listener != null) {
				listener.updateAudioPlayback(holder.progressBar,
						holder.contentText, false);
			}
		} else {
			holder.picView.setImageResource(0);
			holder.contentText.setText("0");
			holder.progressBar.setProgress(0);
			holder.audioLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds a text message. Rich text goes through the BB processor and Html.fromHtml; plain text
	 * gets auto-linking for web addresses and email addresses.
	 */
	private void bindTalkRow(ViewHolder holder, FeedItem item) {

		PageItem comment = item.getEvent().getCommentItem();

		if (comment != null) {

			if (comment.isRichText()) {

				String text = timeZone.process(comment.getRichText());
				// The auto-link mask is cleared for rich text, whose links come from the HTML
				// spans. This branch expects contentText to exist.
				holder.contentText.setAutoLinkMask(0);
				holder.contentText.setText(Html.fromHtml(text));

			} else if (holder.contentText != null) {

				holder.contentText.setAutoLinkMask(Linkify.WEB_URLS
						| Linkify.EMAIL_ADDRESSES);
				holder.contentText.setText(comment.getText());
			}

		} else if (holder.contentText != null) {
			holder.contentText.setText("");
		}
		bindAvatar(holder, item);

		// The sender address goes into fromName, which only unselected rows have; an empty address
		// hides it.
		String fromEmail = item.getEvent().getEmailFrom();

		if (holder.fromName != null) {
			if (TextUtils.isEmpty(fromEmail)) {
				holder.fromName.setVisibility(View.GONE);
			} else {
				holder.fromName.setVisibility(View.VISIBLE);
				holder.fromName.setText(fromEmail);
			}
		}

		// loadingBar exists only in selected rows and is shown while the event still has pending
		// changes.
		if (holder.loadingBar != null) {
			boolean done = !item.getEvent().hasChanges();
			if (!done) {
				holder.loadingBar.setVisibility(View.VISIBLE);
			} else {
				holder.loadingBar.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Sets the avatar from the event's avatar URI path and the owner's index key, plus the owner's
	 * online state. The view carries the item for clicks.
	 */
	private void bindAvatar(ViewHolder holder, FeedItem item) {

		if (holder.avatarView != null) {
			holder.avatarView.setTag(item);
			URI uri = item.getEvent().getAvatarUri();
			String path = null;

			if (uri != null) {
				path = uri.getPath();
			}

			BoardUserProfile user = item.getEvent().getOwner();
			holder.avatarView.getAvatarView().setBackgroundResource(
					R.drawable.avatar_view_background);
			holder.avatarView.setAvatar(path, ContactItem.getIndexKey(user));

			// Online state is updated only when the event has an owner.
			if (user != null) {
				holder.avatarView.setOnline(user.isOnline());
			}
		}
	}

	/**
	 * Loads the thumbnail of the first page that yields a path, then tags the annotate, comment,
	 * action and extra buttons with the item.
	 */
	private void bindThumbnail(ViewHolder holder, FeedItem item) {

		String path = null;

		PageAssets pageAsset = null;

		if (item.getEvent().getPages().size() > 0) {
			List<PageAssets> page = item.getEvent().getPages();
			if (page != null && page.size() > 0) {
				// Stops at the first non-null path. If no page has one, pageAsset ends up as the
				// last page tried.
				for (PageAssets p : page) {
					path = p.loadThumbnail(item.getEvent());
					pageAsset = p;
					if (path != null) {
						break;
					}
				}
			}
			if (holder.picView != null) {
				if (TextUtils.isEmpty(path)) {
					// With no path, a drawable built for that page is shown instead.
					if (pageAsset != null) {
						Drawable stub = BinderHelper.createPageDrawable(pageAsset);
						holder.picView.setImageDrawable(stub);
					}
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes only the image bounds, not the pixels, to compare the size with the
					// default icon size.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					int width = options.outWidth;
					int height = options.outHeight;
					// Images smaller than the default icon size in both dimensions use the
					// overload with false; all other images use the plain call.
					if (width < ScreenSize.defaultIconSize[0]
							&& height < ScreenSize.defaultIconSize[1]) {
						ImageLoader.displayImage(holder.picView, path, false);
					} else {
						ImageLoader.displayImage(holder.picView, path);
					}
				}
			}
		}

		bindAnnotateEnabled(holder, item.getEvent());

		if (holder.annotateButton != null) {
			holder.annotateButton.setTag(item);
		}

		if (holder.commentButton != null) {
			holder.commentButton.setTag(item);
		}

		if (holder.actionButton != null) {
			holder.actionButton.setTag(item);
		}

		if (holder.extraButton != null) {
			holder.extraButton.setTag(item);
		}
	}

	/**
	 * Sets the annotate button for non-conversation boards: disabled without write access,
	 * otherwise enabled unless the first page is a web or URL page. Conversations, and boards
	 * whose event has no pages, leave the button as it was.
	 */
	private void bindAnnotateEnabled(ViewHolder holder, com.belrazo.binder.board.FeedItem feedEvent) {

		if (feedEvent != null) {
			BoardItem board = feedEvent.getBoard();
			if (board != null && !board.isConversation()) {
				if (board.getAccessLevel() == BoardAccessLevel.BOARD_NO_ACCESS
						|| board.getAccessLevel() == BoardAccessLevel.BOARD_READ) {
					if (holder.annotateButton != null) {
						holder.annotateButton.setEnabled(false);
					}

				} else {
					if (holder.annotateButton != null) {
						PageAssets page = null;
						if (feedEvent.getPages().size() > 0) {
							page = feedEvent.getPages().get(0);
						}

						if (page != null) {
							if (page.getPageType() == PageType.PAGE_TYPE_WEB
									|| page.getPageType() == PageType.PAGE_TYPE_URL) {
								holder.annotateButton.setEnabled(false);
							} else {
								holder.annotateButton.setEnabled(true);
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Shows or hides a row's time stamp from its separator flag. Rows beyond the end of the flag
	 * list leave the stamp view untouched, so updateDateSeparators must run after the data
	 * changes.
	 */
	private void bindTimeStamp(ViewHolder holder, int position,
			Context context, com.belrazo.binder.board.FeedItem feed) {
		if (holder.timerStamp != null && position < dateSeparators.size()) {

			if (dateSeparators.get(position)) {
				String text;
				long feedTime = feed.getTimestamp();
				long todayTime = System.currentTimeMillis();

				// These are whole days since the epoch: milliseconds / 1000 / 60 / 60 / 24.
				// Example: 86,400,000 ms is day 1. Any stamp on a different day from
				// today gets the full date and year format.
				int feedDay = (int) (feedTime / 1000 / 60 / 60 / 24);
				int todayDay = (int) (todayTime / 1000 / 60 / 60 / 24);

				// Days are counted from the epoch by plain division, so the day changes at UTC
				// midnight. Other days show date, year and time; today shows only the time, and
				// UiUtils adds its time format flags in both cases.
				if (feedDay != todayDay) {
					text = DateUtils.formatDateTime(context, feedTime,
							DateUtils.FORMAT_CAP_AMPM
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_YEAR
							| DateUtils.FORMAT_SHOW_TIME
							| UiUtils.getTimeFormatFlags());
				} else {
					text = DateUtils.formatDateTime(context, feedTime,
							DateUtils.FORMAT_CAP_AMPM
							| DateUtils.FORMAT_SHOW_TIME
							| UiUtils.getTimeFormatFlags());
				}

				holder.timerStamp.setText(text);
				holder.timerStamp.setVisibility(View.VISIBLE);
			} else {
				holder.timerStamp.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Inflates the row layout for the item's view type: the to variant when the item is selected,
	 * the from variant otherwise. It then collects the subviews into a new ViewHolder and makes
	 * this adapter their click listener.
	 */
	@Override
	protected View newView(Context context, int position, ViewGroup parent,
			int viewType) {
		View view = null;
		FeedItem item = getItem(position);
		ViewHolder holder = new ViewHolder();

		switch (item.getViewType()) {
		case 0:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_audio_to, null);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_audio_from, null);
			}

			holder.slideCancelView = view
					.findViewById(R.id.tv_slide_up_to_cancel);

			ImageView playView = (ImageView) view
					.findViewById(R.id.iv_play_btn);
			// In audio rows the play button is the holder's picView, and its id maps to the AUDIO
			// action.
			playView.setOnClickListener(this);
			holder.picView = playView;
			holder.audioLoading = (ProgressBar) view
					.findViewById(R.id.pb_audio_loading);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.pb_audio_progressing);
			TextView contentText = (TextView) view
					.findViewById(R.id.tv_timer_conter);
			holder.contentText = contentText;

			bindAvatarViews(holder, view);

			break;
		case 1:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_talk_to, null);
				holder.loadingBar = (ProgressBar) view
						.findViewById(R.id.pb_loading);
				// The loading bar starts hidden; bindTalkRow shows it while the event has changes.
				holder.loadingBar.setVisibility(View.GONE);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_talk_from, null);
				holder.fromName = (TextView) view
						.findViewById(R.id.tv_message_from);
			}
			TextView talkContentText = (TextView) view
					.findViewById(R.id.tv_talk_content);
			// LinkMovementMethod makes links in the message text tappable.
			talkContentText.setMovementMethod(LinkMovementMethod.getInstance());
			holder.contentText = talkContentText;

			bindAvatarViews(holder, view);
			break;
		case 2:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_comment_to, null);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_comment_from, null);
			}
			TextView comment = (TextView) view.findViewById(R.id.tv_comment);
			ImageView picView = (ImageView) view.findViewById(R.id.iv_pic_src);

			// The info container takes both clicks and long clicks; bindView tags it with the
			// item.
			ViewGroup infoContainer = (ViewGroup) view
					.findViewById(R.id.layout_info_container);
			infoContainer.setOnClickListener(this);
			infoContainer.setOnLongClickListener(this);

			holder.commentText = comment;
			holder.picView = picView;
			holder.infoContainer = infoContainer;
			holder.bottomLayout = (LinearLayout) view
					.findViewById(R.id.layout_bottom_buttons);
			bindAnnotateButton(holder, view);
			bindCommentButton(holder, view);
			bindNoteButton(holder, view);
			bindActorViews(holder, view);
			bindAvatarViews(holder, view);
			break;
		case 3:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_info_to, null);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_info_from, null);
			}
			TextView infoText = (TextView) view
					.findViewById(R.id.tv_text_info);
			holder.contentText = infoText;

			bindAvatarViews(holder, view);
			break;

		case 7:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_book_mark_to, null);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_book_mark_from, null);
			}
			TextView bookMark = (TextView) view.findViewById(R.id.tv_book_mark);
			if (bookMark != null) {
				bookMark.setOnClickListener(this);
			}
			holder.contentText = bookMark;
			bindAvatarViews(holder, view);
			break;

		// Email rows always use the from layout, whatever the selected flag.
		case 10:

			view = View.inflate(parent.getContext(),
					R.layout.row_chat_email_from, null);
			TextView emailTitle = (TextView) view
					.findViewById(R.id.tv_name);
			TextView emailText = (TextView) view
					.findViewById(R.id.tv_email);
			ImageView emailPic = (ImageView) view
					.findViewById(R.id.iv_pic_src);
			ViewGroup emailContainer = (ViewGroup) view
					.findViewById(R.id.layout_info_container);

			emailContainer.setOnClickListener(this);
			emailContainer.setOnLongClickListener(this);

			ImageView dropdown = (ImageView) view
					.findViewById(R.id.iv_email_attachment_dropdown);

			if (dropdown != null) {
				dropdown.setOnClickListener(this);
			}

			holder.attachmentDropdown = dropdown;
			holder.titleText = emailTitle;
			holder.contentText = emailText;
			holder.picView = emailPic;
			holder.infoContainer = emailContainer;
			holder.attachmentLayout = (ViewGroup) view
					.findViewById(R.id.layout_attachment);
			// Here bottomLayout is the attachment container; attachment rows are added to
			// infoContainer after it.
			holder.bottomLayout = (LinearLayout) view.findViewById(R.id.layout_attachment_container);

			bindAvatarViews(holder, view);

			break;
		// Only selected file rows get a progress bar and a file icon.
		case 4:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_file_to, null);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.pb_upload);
				holder.picView = (ImageView) view
						.findViewById(R.id.iv_file_icon);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_file_from, null);
			}
			TextView fileNameView = (TextView) view
					.findViewById(R.id.tv_file_name);
			ViewGroup fileContainer = (ViewGroup) view
					.findViewById(R.id.layout_info_container);
			fileContainer.setOnClickListener(this);
			fileContainer.setOnLongClickListener(this);

			holder.infoContainer = fileContainer;
			holder.contentText = fileNameView;

			bindExtraButton(holder, view);
			bindAvatarViews(holder, view);
			break;

		case 8:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_pic_to, null);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.pb_upload);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_pic_from, null);
			}

			ImageView imagePicView = (ImageView) view
					.findViewById(R.id.iv_pic_src);
			ViewGroup infoContainer_pic = (ViewGroup) view
					.findViewById(R.id.layout_info_container);
			infoContainer_pic.setOnClickListener(this);
			infoContainer_pic.setOnLongClickListener(this);
			holder.picView = imagePicView;
			holder.infoContainer = infoContainer_pic;
			holder.pageIndicator = (ImageView) view.findViewById(R.id.page_indicator);

			bindActorViews(holder, view);
			bindExtraButton(holder, view);
			bindAnnotateButton(holder, view);
			bindCommentButton(holder, view);
			bindNoteButton(holder, view);
			bindAvatarViews(holder, view);
			break;

		// Note rows reuse the picture layouts and their subview ids.
		case 12:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_pic_to, null);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.pb_upload);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_pic_from, null);
			}

			ImageView notePhotoPicView = (ImageView) view
					.findViewById(R.id.iv_pic_src);
			ViewGroup notePhotoInfoContainer = (ViewGroup) view
					.findViewById(R.id.layout_info_container);
			notePhotoInfoContainer.setOnClickListener(this);
			notePhotoInfoContainer.setOnLongClickListener(this);
			holder.picView = notePhotoPicView;
			holder.infoContainer = notePhotoInfoContainer;
			holder.pageIndicator = (ImageView) view.findViewById(R.id.page_indicator);

			bindActorViews(holder, view);
			bindExtraButton(holder, view);
			bindAnnotateButton(holder, view);
			bindCommentButton(holder, view);
			bindNoteButton(holder, view);
			bindAvatarViews(holder, view);
			break;

		case 9:

			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_meet_to, null);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_meet_from, null);
			}
			TextView meetText = (TextView) view
					.findViewById(R.id.tv_text_info);
			holder.contentText = meetText;

			bindAvatarViews(holder, view);
			break;
		case 5:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_video_to, null);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_video_from, null);
			}

			ImageView videoPlayView = (ImageView) view
					.findViewById(R.id.iv_video_play_btn);
			videoPlayView.setOnClickListener(this);

			ImageView videoCoverView = (ImageView) view
					.findViewById(R.id.iv_video_src);

			ViewGroup videoInfoContainer = (ViewGroup) view
					.findViewById(R.id.layout_info_container);
			videoInfoContainer.setOnClickListener(this);
			videoInfoContainer.setOnLongClickListener(this);

			holder.videoPlayButton = videoPlayView;
			holder.picView = videoCoverView;
			holder.infoContainer = videoInfoContainer;

			bindActorViews(holder, view);
			bindExtraButton(holder, view);
			bindAnnotateButton(holder, view);
			bindCommentButton(holder, view);
			bindNoteButton(holder, view);
			bindAvatarViews(holder, view);
			break;

		case 6:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_annotation_to, null);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_annotation_from, null);
			}

			ImageView picViewAnnotation = (ImageView) view
					.findViewById(R.id.iv_pic_src);
			ViewGroup infoContainerAnnotation = (ViewGroup) view
					.findViewById(R.id.layout_info_container);
			infoContainerAnnotation.setOnClickListener(this);
			infoContainerAnnotation.setOnLongClickListener(this);

			TextView annotationText = (TextView) view
					.findViewById(R.id.tv_text_info);

			holder.picView = picViewAnnotation;
			holder.infoContainer = infoContainerAnnotation;
			holder.contentText = annotationText;

			bindAvatarViews(holder, view);
			break;

		case 11:
			if (item.isSelected()) {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_todo_to, null);
			} else {
				view = View.inflate(parent.getContext(),
						R.layout.row_chat_todo_from, null);
			}

			holder.activitiesText = (TextView) view.findViewById(R.id.tv_todo_activities);
			holder.todoContent = (TodoContent) view.findViewById(R.id.layout_todo_text_content);
			holder.todoActions = (TodoActionContent) view.findViewById(R.id.tv_todo_comments);
			holder.titleText = (TextView) view.findViewById(R.id.tv_todo_title);
			holder.dueDateText = (TextView) view.findViewById(R.id.tv_due_date);
			holder.dueDateContainer = (RelativeLayout) view.findViewById(R.id.layout_due_date_container);

			LinearLayout todoLayout = (LinearLayout) view.findViewById(R.id.layout_todo_container);

			if (todoLayout != null) {
				todoLayout.setOnClickListener(this);
				todoLayout.setOnLongClickListener(this);
				holder.todoLayout = todoLayout;
			}

			bindAvatarViews(holder, view);
			break;

		case 14:
			view = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);
			holder.descriptionText = (TextView) view.findViewById(R.id.tv_description);
			holder.editButton = (ImageView) view.findViewById(R.id.iv_edit);
			holder.addMembersButton = (TextView) view.findViewById(R.id.tv_add_members);
			holder.editButton.setOnClickListener(this);
			holder.addMembersButton.setOnClickListener(this);
			holder.separator = view.findViewById(R.id.separator);
			break;

		case 13:
			// The loading row is a bare ProgressBar with an empty holder.
			view = new ProgressBar(context);
			break;

		// Unknown view types get an empty RelativeLayout.
		default:
			view = new RelativeLayout(parent.getContext());

			break;

		}

		// bindView reads this holder back from the tag.
		view.setTag(holder);

		// Hands the new view to ViewRecycler together with this adapter.
		ViewRecycler.trackView(this, view);

		return view;
	}

	/**
	 * The actor name view goes into titleText and the tv_title view into contentText;
	 * bindActorName and bindPageSummary rely on this mapping.
	 */
	private void bindActorViews(ViewHolder holder, View view) {
		TextView actorText = (TextView) view.findViewById(R.id.tv_actor_name);
		TextView titleText = (TextView) view.findViewById(R.id.tv_title);
		holder.titleText = actorText;
		holder.contentText = titleText;

	}

	/**
	 * Layouts that call this helper or bindCommentButton must contain the annotate and comment
	 * buttons, while the note and extra buttons may be absent.
	 */
	private void bindAnnotateButton(ViewHolder holder, View view) {
		ImageView annotateButton = (ImageView) view
				.findViewById(R.id.iv_annotate_button);
		annotateButton.setOnClickListener(this);
		holder.annotateButton = annotateButton;
	}

	private void bindCommentButton(ViewHolder holder, View view) {
		ImageView commentButton = (ImageView) view
				.findViewById(R.id.iv_comment_button);
		commentButton.setOnClickListener(this);
		holder.commentButton = commentButton;

		TextView commentCount = (TextView) view
				.findViewById(R.id.tv_comment_number);
		holder.commentCount = commentCount;
	}

	private void bindExtraButton(ViewHolder holder, View view) {
		ImageView extraButton = (ImageView) view
				.findViewById(R.id.iv_extra_button);
		if (extraButton != null) {
			extraButton.setOnClickListener(this);
		}
		holder.extraButton = extraButton;
	}

	private void bindNoteButton(ViewHolder holder, View view) {
		ImageView noteButton = (ImageView) view.findViewById(R.id.iv_note_button);
		if (noteButton != null) {
			noteButton.setOnClickListener(this);
		}
		holder.noteButton = noteButton;
	}

	/**
	 * When the layout has an avatar, gives it a 2-unit white border and click handlers; also picks
	 * up the time stamp view.
	 */
	private void bindAvatarViews(ViewHolder holder, View view) {
		MXAvatarImageView avatarView = (MXAvatarImageView) view
				.findViewById(R.id.avatar);
		if (avatarView != null) {
			avatarView.setBorder(2, getContext().getResources()
					.getColor(R.color.white));
			avatarView.setOnClickListener(this);
			avatarView.setOnLongClickListener(this);
		}
		holder.avatarView = avatarView;
		TextView timeStampView = (TextView) view
				.findViewById(R.id.tv_timer_stamp);
		holder.timerStamp = timeStampView;
	}

	/**
	 * Turns a click into an ItemAction. Most views carry their FeedItem as tag; the edit button
	 * carries a String, so item stays null for it.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		FeedItem item = null;
		if (v.getTag() instanceof FeedItem) {
			item = (FeedItem) v.getTag();
		}
		ItemAction action = null;


		// Tapping the dropdown marks the email handled and refreshes the list, so bindEmailRow
		// then adds the attachment rows.
		if (id == R.id.iv_email_attachment_dropdown) {
			item.setEmailHandled(true);
			notifyDataSetChanged();
			return;

		} else if (id == R.id.iv_play_btn) {
			action = ItemAction.AUDIO;
		} else if (id == R.id.iv_video_play_btn) {
			action = ItemAction.VIDEO;
		} else if (id == R.id.iv_pic_src || id == R.id.iv_video_src || id == R.id.tv_book_mark
				|| id == R.id.tv_file_name || id == R.id.layout_info_container) {

			// Content taps open comments on comment rows, annotation on annotation rows, and the
			// page on every other row.
			if (item.getViewType() == 2) {
				action = ItemAction.COMMENT;
			} else if (item.getViewType() == 6) {
				action = ItemAction.ANNOTATE;
			} else {
				action = ItemAction.PAGE;
			}

		} else if (id == R.id.iv_extra_button) {
			action = ItemAction.EXTRA;
		} else if (id == R.id.avatar) {
			action = ItemAction.AVATAR;
		} else if (id == R.id.iv_annotate_button) {
			// On note rows the annotate button means edit.
			if (item.getViewType() == 12) {
				action = ItemAction.EDIT;
			} else {
				action = ItemAction.ANNOTATE;
			}
		} else if (id == R.id.iv_comment_button) {
			action = ItemAction.COMMENT;
		} else if (id == R.id.iv_note_button) {
			action = ItemAction.NOTE;
		} else if (id == R.id.layout_todo_container) {

			// clicks on a deleted to-do are ignored
			if (item.getEvent().getFeedType() ==
					BinderTypes.FeedEventType.FEED_TODO_DELETE) {
				return;
			}

			// The listener gets no item here, only the to-do resource as the tag.
			ResourceItem todo = item.getEvent().getTodoItem();

			if (listener != null) {
				listener.onItemAction(ItemAction.TODO, null, v, todo);
			}

			return;
		} else if (id == R.id.tv_add_members) {
			if (listener != null) {
				listener.onItemAction(ItemAction.BEGINNING_ADD_MEMBERS, null, v,
						null);
			}

			return;
		} else if (id == R.id.iv_edit) {
			// The description that bindBeginningRow stored as the tag is passed on.
			if (listener != null) {
				listener.onItemAction(ItemAction.BEGINNING_EDIT, item, v,
						v.getTag());
			}

			return;
		}


		// Actions from the remaining views reach the listener only when the view carried a
		// FeedItem tag and its id matched a case above.
		if (listener != null && item != null && action != null) {
			listener.onItemAction(action, item, v, null);
		}
	}

	/**
	 * Always returns true, which consumes the long click. The tag must be a FeedItem or null for
	 * the cast to succeed.
	 */
	@Override
	public boolean onLongClick(View v) {

		int id = v.getId();
		FeedItem item = (FeedItem) v.getTag();

		if (id == R.id.avatar) {
			if (listener != null) {
				listener.onItemAction(ItemAction.AVATAR_LONG, item, v, null);
			}
		} else if (id == R.id.layout_todo_container) {
			FeedItem feedItem = (FeedItem) v.getTag();

			// long clicks on a deleted to-do are ignored
			if (feedItem.getEvent().getFeedType() ==
					BinderTypes.FeedEventType.FEED_TODO_DELETE) {
				return true;
			}

			ResourceItem todo = feedItem.getEvent().getTodoItem();

			if (listener != null) {
				listener.onItemAction(ItemAction.TODO_LONG, null, v, todo);
			}

		} else if (id == R.id.layout_info_container) {
			// Container long clicks pass neither an item nor a tag.
			if (listener != null) {
				listener.onItemAction(ItemAction.CONTAINER_LONG, null, v, null);
			}
		}

		return true;

	}

	/**
	 * Returns the event of the row after the row whose event is the same object as current, or
	 * null when current is last or not found. Matching is by reference, not by equals.
	 */
	public com.belrazo.binder.board.FeedItem nextItemAfter(com.belrazo.binder.board.FeedItem current) {

		com.belrazo.binder.board.FeedItem next = null;

		for (int i = 0; i < getCount(); ++i) {
			if (current == getItem(i).getEvent()) {
				if (i == getCount() - 1) {
					// there is no more
				} else {
					// the next one
					next = getItem(i + 1).getEvent();
				}

				break;
			}
		}

		return next;
	}

	/**
	 * Replaces the attachment rows under an email with one row per resource and marks the email
	 * handled. Clearing first keeps repeated binds from adding duplicate rows.
	 */
	private void bindAttachments(FeedItem item, ViewHolder holder) {

		if (item != null) {
			List<BoardResource> resources = item.getEvent().getOtherPageItems();
			if (resources != null && resources.size() > 0) {
				clearAttachments(holder);
				item.setEmailHandled(true);
				BoardResource resource;
				for (int i = 0; i < resources.size(); i++) {
					resource = resources.get(i);
					addAttachmentRow(holder.infoContainer, resource, item, i);
				}
			}
		}
	}

	/**
	 * Removes every child of infoContainer after bottomLayout. Example: with bottomLayout at index
	 * 3 of 6 children, the 2 views from index 4 on are removed. If bottomLayout is last or not a
	 * child, nothing is removed.
	 */
	private void clearAttachments(ViewHolder holder) {
		if (holder != null && holder.infoContainer != null) {
			int startRemove = holder.infoContainer.indexOfChild(holder.bottomLayout);
			if (startRemove != -1) {
				int endRemove = holder.infoContainer.getChildCount() - 1;
				if (startRemove != endRemove) {
					holder.infoContainer.removeViews(startRemove + 1, (endRemove - startRemove));
				}
			}
		}
	}

	/**
	 * Inflates one attachment row with name and share handlers and appends it to parent. index is
	 * the resource's position in the event's list and is passed to the listener on a tap.
	 */
	private void addAttachmentRow(ViewGroup parent, BoardResource resource, final FeedItem item, final int index) {
		View view = View.inflate(parent.getContext(),
				R.layout.row_attachment, null);
		if (view != null) {
			TextView nameView = (TextView) view.findViewById(R.id.tv_attachment_name);
			if (nameView != null) {
				nameView.setText(resource.getName());
				nameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyEmailResource(item, index);
					}
				});
			}

			ImageView shareView = (ImageView) view.findViewById(R.id.iv_attachment_share);
			if (shareView != null) {
				shareView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyEmailResourceShare(item, index);
					}
				});
			}

			parent.addView(view);
		}
	}

	/**
	 * Reports a tap on the share icon of the attachment at index, with no view.
	 */
	void notifyEmailResourceShare(FeedItem item, Integer index) {
		if (listener != null && item != null) {
			listener.onItemAction(ItemAction.EMAIL_RESOURCE_SHARE, item, null, index);
		}
	}

	/**
	 * Reports a tap on the name of the attachment at index, with no view.
	 */
	void notifyEmailResource(FeedItem item, Integer index) {
		if (listener != null && item != null) {
			listener.onItemAction(ItemAction.EMAIL_RESOURCE, item, null, index);
		}
	}

	/**
	 * CHAT applies the term chat and every other mode the empty term; matches decides what each
	 * term keeps.
	 */
	public void setFilterMode(ChatFilter mode) {

		switch (mode) {
		case CHAT:
			super.applyFilter("chat");
			break;

		case NONE:
		default:
			super.applyFilter("");
			break;
		}
	}

	/**
	 * The chat term keeps only plain comments; any other term, including the empty one, keeps
	 * every item.
	 */
	@Override
	public boolean matches(FeedItem item, String term) {

		if (term.equals("chat")) {
			return item.isPlainComment();
		}

		return true;
	}

	/**
	 * No comparator is supplied.
	 */
	@Override
	protected Comparator<? super FeedItem> getComparator() {
		return null;
	}
}
