/*
 * Fills the shared UserContactModel with missing contacts on a background thread. Then, on the UI
 * thread, it hides the progress HUD, marks the model ready and has the owning PeopleListFragment
 * fill its adapter.
 */
package com.belrazo.binder.contacts;

import android.os.AsyncTask;

import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.widget.ProgressHud;

class LoadContactsTask extends AsyncTask<Void, Void, Void> {
    final PeopleListFragment fragment;

    LoadContactsTask(PeopleListFragment contactsFragment) {
        this.fragment = contactsFragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        UserContactModel.getInstance().addMissingContacts();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ProgressHud.dismissAndRestoreOrientation();
        UserContactModel.getInstance().setReady(true);
        fragment.populateAdapter();
    }

}
