/*
 * Maps an invite type number to the contact list model of the matching feature singleton, so
 * screens that pick contacts read and write the same selection list.
 */
package com.belrazo.binder.contacts;

import com.belrazo.binder.board.ContactListModel;
import com.belrazo.binder.board.ContactValidationModel;
import com.belrazo.binder.board.CreateBinderModel;
import com.belrazo.binder.board.CreateChatModel;
import com.belrazo.binder.board.CreateMeetModel;
import com.belrazo.binder.board.EmailListModel;
import com.belrazo.binder.board.InviteTeamMembersModel;
import com.belrazo.binder.board.InviteToBinderModel;
import com.belrazo.binder.board.MeetSearchModel;

public class ContactSourceFactory {

    public ContactSourceFactory() {

    }

    // maps an invite type to the contact list it edits
    public static ContactListModel forType(int type) {
        ContactListModel source = null;
        // Several types share one model: 2 and 11 use the chat list; 3, 5 and 8 the meet list; 4
        // and 10 the binder invite list. Type 0 and any unlisted value return null.
        switch (type) {
        case 1:
            source = CreateBinderModel.getInstance().getContacts();
            break;

        case 2:
        case 11:
            source = CreateChatModel.getInstance().getContacts();
            break;

        case 3:
        case 5:
        case 8:
            source = CreateMeetModel.getInstance().getContactList();
            break;

        case 4:
        case 10:
            source = InviteToBinderModel.getInstance().getContactList();
            break;

        case 6:
            source = ContactValidationModel.getInstance().getContactList();
            break;

        case 7:
            source = MeetSearchModel.getInstance().getContactList();
            break;

        case 9:
            source = EmailListModel.getInstance().getContactList();
            break;

        case 12:
            source = InviteTeamMembersModel.getInstance().getContactList();
            break;

        default:
            break;
        }
        return source;
    }

    public static void resetSources() {
        // Clears only the list that is returned for type 1.
        CreateBinderModel.getInstance().getContacts().clearContacts();
    }

}
