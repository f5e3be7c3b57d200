/*
 * A listener that MeetSearchModel.search creates for each search. When a meet is scheduled, it
 * invites the model's selected contacts, then disposes of the controller and clears the model's
 * search state. Success and failure both end by posting a RefreshMessage notifier on the model's
 * handler.
 */
package com.belrazo.binder.board;

import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.util.CalendarHelper;

import java.util.ArrayList;
import java.util.List;

class MeetSearchCallback extends MeetingListenerAdapter {

	final MeetSearchModel model;
	final MeetingController meetList;

	MeetSearchCallback(MeetSearchModel model, MeetingController meetList) {
		this.model = model;
		this.meetList = meetList;
	}

	@Override
	public void onMeetScheduled(BoardItem meetItem) {
		if (model.contactList != null) {
			List<?> contacts = model.contactList.getContacts();
			if (contacts != null) {
				List<String> names = new ArrayList<String>();
				List<String> emails = new ArrayList<String>();
				for (Object obj : contacts) {
					if (obj == null) {
						continue;
					}

					ContactItem<?> c = (ContactItem<?>) obj;
					String userKey = c.getAliasOrName();
					String email = c.getEmail();
					// A contact with a non-empty alias or name is invited by that key, and its
					// email is then ignored. The email is used only when the key is empty, and a
					// contact with neither is skipped.
					if (!TextUtils.isEmpty(userKey)) {
						names.add(userKey);

					} else if (!TextUtils.isEmpty(email)) {
						emails.add(email);
					}

				}
				meetList.inviteMembers(meetItem, null, names, emails);
			}

			// This runs after the contacts have been read, because reset clears the list. reset
			// leaves openMeetList unchanged, so the calendar check below still sees the flag.
			meetList.cleanup();
			model.reset();
		}

		model.handler.post(new SearchRefreshNotifier(this));

		if (model.isOpenMeetList() && meetItem != null) {
			long start = meetItem.getSessionStartTime();
			long end = meetItem.getSessionEndTime();
			// The board id goes into the link, so the saved calendar event carries a reference to
			// this meet.
			String deeplink = String.format("belrazo://?action=meetlist&boardid=%s",
					meetItem.getBoardId());
			CalendarHelper.saveEvent(ApplicationDelegate.getContext(), start, end,
					meetItem.getName(), meetItem.getAgenda(), deeplink);
		}

	}

	@Override
	public void onScheduleFailed(BoardItem meetItem, int code, String errMsg) {
		// On failure, the controller and the search state are discarded in the same order as on
		// success, before the error is posted.
		meetList.cleanup();
		model.reset();
		model.handler.post(new SearchErrorNotifier(this, code, errMsg));
	}

}
