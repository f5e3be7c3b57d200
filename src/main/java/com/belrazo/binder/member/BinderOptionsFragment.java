/*
 * Shows and acts on the option rows of one binder, whose table model is a BinderOptionsModel built
 * with binder type 2. onResume refreshes the rows from the controller and board info: title,
 * category subtitle, cover and push flag. A row click runs the action for its cell type, which may
 * toggle push, push another screen, open a dialog or post a bus event. saveChanges writes the
 * title and push flag back through the controller. Between onViewCreated and onDestroyView,
 * LibraryManager notifies this fragment as an Observer; each notification stores the chosen
 * Category on the controller and reloads the subtitle.
 */
package com.belrazo.binder.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorAlerts;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.BoardResource;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.BoardPresenter;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.category.BinderInfoAdapter;
import com.belrazo.binder.category.CategoryManageFragment;
import com.belrazo.binder.category.ChooseCoverFragment;
import com.belrazo.binder.conversation.BinderEmailFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.InputDialogFragment;
import com.belrazo.binder.widget.ProgressHud;
import com.belrazo.binder.widget.uitableview.listener.CellClickListener;
import com.belrazo.binder.widget.uitableview.model.IndexPath;

import java.util.Observable;
import java.util.Observer;

/**
 * Options screen for one binder. Row clicks map to actions by cell type, and pending edits are
 * flushed in saveChanges.
 */
public class BinderOptionsFragment extends BaseMemberListFragment
        implements CellClickListener, Observer {

    private static final String TAG = BinderOptionsFragment.class.getSimpleName();

    /**
     * Created in createAdapter and shared with the list as its adapter; every method checks it for
     * null because rows can be clicked or refreshed before it exists.
     */
    protected BinderOptionsModel optionsModel;

    @Override
    @com.squareup.otto.Subscribe
    public void processEvent(Event event) {
        super.processEvent(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration starts here and is undone in onDestroyView, so update is only called while
        // the view exists.
        registerCategoryObserver();
    }

    protected void registerCategoryObserver() {
        LibraryManager.addObserver(this);
    }

    /**
     * Protected so a subclass can drop the category; when false, refreshRows clears the subtitle
     * instead of loading the category name.
     */
    protected boolean showsCategory() {
        return true;
    }

    private boolean showsCoverImage() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before clearing the library's current category, so no update call reaches
        // this fragment while its view is torn down.
        LibraryManager.removeObserver(this);
        LibraryManager.getInstance().setCurrentCategory((Category) null);
        super.onDestroyView();
    }

    @Override
    protected BinderInfoAdapter createAdapter(BoardPresenter presenter) {
        // Binder type 2 is fixed here, so the model always builds the share section and the
        // duplicate and delete/leave rows whenever the presenter is non-null.
        optionsModel = new BinderOptionsModel(presenter, 2);
        return optionsModel;
    }

    @Override
    protected boolean saveChanges() {
        // Nothing is written without both a controller and a model, yet true is still returned in
        // that case.
        if (controller != null && optionsModel != null) {
            String boardName = optionsModel.getBinderTitle();
            // A rename is sent only for a non-empty title that differs from the current display
            // name, so an unchanged or cleared title makes no request.
            if (!TextUtils.isEmpty(boardName)
                    && !TextUtils.equals(boardName, controller.getDisplayName())) {
                controller.renameBoard(boardName);
            }
            // The push flag is passed to setMuted as it stands; isPushEnabled is true when the
            // model has no push row, which it leaves out while notifications are on.
            controller.setMuted(optionsModel.isPushEnabled());
            // saveIfChanged is skipped when board info is missing or read-only; the rename and
            // push flag above are sent either way.
            if (boardInfo != null && !boardInfo.isReadOnly()) {
                controller.saveIfChanged();
            }
        }
        return true;
    }

    @Override
    protected int getInviteType() {
        return 4;
    }

    /**
     * Takes the category from the controller and shows its name as the model's subtitle, then
     * redraws the list if it exists.
     */
    private void reloadCategory() {
        if (controller != null && optionsModel != null) {
            Category category = controller.getBoardConfig();
            optionsModel.setSubtitle(BinderHelper.getCategoryName(category));
            if (this.listView != null) {
                this.listView.notifyDataChanged();
            }
        }
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        // The keyboard is hidden before any action, so a title still being edited loses focus even
        // when the cell type has no action.
        UiUtils.hideKeyboard(ApplicationDelegate.getContext(), view);
        if (optionsModel == null)
            return;
        // Types match the rows the model builds: 4 push, 2 cover, 6 share, 7 duplicate and 8
        // delete/leave. Type 9, the chat delete row, falls to default and does nothing here.
        int type = optionsModel.getCellType(indexPath);
        switch (type) {
            case 4:
                toggleNotifications();
                break;
            case 3:
                openCategoryPicker();
                break;
            case 2:
                openThumbnailEditor();
                break;
            case 5:
                changeRole();
                break;
            case 7:
                duplicateBinder();
                break;
            case 8:
                leaveOrDeleteBinder();
                break;
            case 11:
                openBinderEmail();
                break;
            case 6:
                shareBinder();
                break;
            default:
                break;
        }
    }

    private void openBinderEmail() {
        BinderEmailFragment fragment = new BinderEmailFragment();
        Bundle args = new Bundle();
        // Without board info the screen is pushed with empty arguments.
        if (boardInfo != null) {
            String emailId = boardInfo.getEmailId();
            BoardUserProfile profile = boardInfo.getOwner();
            if (profile != null) {
                String mainEmail = profile.getUserEmail();
                // Both parts must be non-empty to be joined; otherwise the email id is passed
                // unchanged. For example, owner email x@y and id z give x_y_z, since every @
                // becomes an underscore.
                if (!TextUtils.isEmpty(mainEmail) && !TextUtils.isEmpty(emailId)) {
                    mainEmail = mainEmail.replaceAll("@", "_");
                    emailId = String.format("%s_%s", mainEmail, emailId);
                }

            }
            args.putString("binder_email", emailId);
            args.putString("binder_name", BinderHelper.getBoardTitle(boardInfo));
        }
        ActivityUtils.pushFragment(getActivity(), fragment, args, true);
    }

    private void toggleNotifications() {
        if (optionsModel != null) {
            // Flips the push row's checked state; when the model has no push row, setPushEnabled
            // ignores the value and the flag stays true.
            optionsModel.setPushEnabled(!optionsModel.isPushEnabled());
            listView.notifyDataChanged();
        }
    }

    private void shareBinder() {
        // Stops here when ErrorAlerts.allowAll returns false.
        if (!ErrorAlerts.allowAll(getActivity()))
            return;
        if (controller != null) {
            // A started request shows the progress HUD, which onRequestSucceeded, onRequestFailed
            // and onRequestFinished dismiss; a request that does not start shows the connectivity
            // alert with code 0.
            if (controller.requestShare()) {
                ProgressHud.show(getActivity());
            } else {
                super.showAlertWithCode(0,
                        (CharSequence) getString(R.string.Network_connectivity_is_required_to_complete_the_task));
            }
        }
    }

    private void leaveOrDeleteBinder() {
        // The screen closes before the event is posted, and it closes even when board info is
        // missing and no event goes out.
        closeScreen();
        if (boardInfo != null) {
            // optionSource picks the event: 161 with no payload when it is 0, otherwise 199
            // carrying the board info.
            if (optionSource == 0) {
                Event event = new Event(161);
                SharedInstances.getSharedInstance().post(event);
            } else {
                Event event = new Event(199);
                event.setData(boardInfo);
                SharedInstances.getSharedInstance().post(event);
            }
        }
    }

    private void duplicateBinder() {
        if (controller != null) {
            // The copy's name is formatted from the _s_Copy string with the current display name.
            String newName = getString(R.string._s_Copy, controller.getDisplayName());
            if (!TextUtils.isEmpty(newName)) {
                AbstractResourceStore store = LibraryManager.getInstance().getController();
                if (store != null) {
                    // Only result code 10001 leads to a bus event, chosen by optionSource (105 for
                    // 0, 202 otherwise); any other code shows the connectivity toast.
                    int result = store.restoreEntry(boardInfo, newName);
                    if (result == 10001) {
                        if (optionSource == 0) {
                            Event event = new Event(105);
                            SharedInstances.getSharedInstance().post(event);
                        } else {
                            Event event = new Event(202);
                            SharedInstances.getSharedInstance().post(event);
                        }
                    } else {
                        ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(),
                                R.string.Network_connectivity_is_required_to_complete_the_task);
                    }
                }
            }
            // Runs whenever a controller exists, even when the name was empty, the store was
            // missing or the copy failed.
            closeScreen();
        }

    }

    private void openThumbnailEditor() {
        if (controller != null && boardInfo != null) {
            ChooseCoverFragment fragment = new ChooseCoverFragment();
            Bundle args = new Bundle();
            // Passes the session's current thumbnail URL so the cover screen knows the present
            // image.
            args.putString("current_binder_thumbnail_path", controller.getSession().getThumbnailUrl());
            ActivityUtils.pushFragment(getActivity(), fragment, args, true);
        }
    }

    private void changeRole() {
        if (controller != null) {
            BoardBase2 boardBase = controller.getSession();
            // A manager gets a dialog with Viewer and Editor buttons that reports back through
            // event codes 132 and 133. A member who cannot manage has the session's default access
            // set to read-write directly, and anyone else gets no action.
            if (boardBase != null && (boardBase.canManageBoard() || boardBase.isCurrentUserMember())) {
                if (boardBase.canManageBoard()) {
                    InputDialogFragment dialog = InputDialogFragment
                            .showDialogWithNegativeEvent(getFragmentManager(), null,
                                    132,
                                    133,
                                    ApplicationDelegate.getString(R.string.Member_Role), null,
                                    R.string.Viewer, R.string.Editor);
                } else {
                    boardBase.setDefaultAccess(com.belrazo.binder.board.BinderTypes.BoardAccessLevel.BOARD_READ_WRITE);
                }
            }
        }
    }

    private void openCategoryPicker() {
        if (controller != null) {
            CategoryManageFragment fragment = new CategoryManageFragment();
            Bundle args = new Bundle();
            Category category = controller.getBoardConfig();
            if (category != null) {
                // The key is left out when no category is set, so the picker opens with nothing
                // selected.
                args.putLong("selectedCategorySequence", category.getSequence());
            }
            ActivityUtils.pushFragment(getActivity(), fragment, args, true);
        }
    }

    @Override
    public void onRequestFailed(int errorCode, String errorMsg) {
        // Dismisses the HUD shown by shareBinder; nothing else reacts to the failure here.
        ProgressHud.dismissAndRestoreOrientation();
    }

    @Override
    public void onRequestSucceeded(String first, String second) {
        super.onRequestSucceeded(first, second);
        ProgressHud.dismissAndRestoreOrientation();
    }

    /**
     * This callback and the board callbacks after it have empty bodies.
     */
    @Override
    public void onNameUpdateFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onNameUpdated(String name) {
    }

    @Override
    public void onItemAdded(String itemId) {

    }

    @Override
    public void onItemUpdated(String itemId) {

    }

    @Override
    public void onItemDeleted(String itemId) {

    }

    @Override
    public void onFileAdded(FeedItem form) {

    }

    @Override
    public void onFileRemoved(FeedItem form) {

    }

    public void onFileUpdated(FeedItem form, long serverTimestamp,
            long originTimestamp) {

    }

    @Override
    public void onEntryReceived(String senderid, BoardResource mt) {
    }

    @Override
    public void onFileReceived(String sender, String form, FeedItem eform) {

    }

    @Override
    public void onEntryFailed(int error, String title, BoardResource item) {

    }

    /**
     * Dismisses the HUD a third way, in case the request ends without a success or failure
     * callback here.
     */
    @Override
    public void onRequestFinished() {
        ProgressHud.dismissAndRestoreOrientation();
    }

    @Override
    public void onObjectAdded(Object fid) {
    }

    @Override
    public void onFileFailed(int errorCode, String errorMsg, FeedItem item) {

    }

    @Override
    public void onItemDeleteFailed(int error, String title) {

    }

    @Override
    public void onElementsLoadFailed(int error, String title) {

    }

    @Override
    public void onMembersLoadFailed(int error, String title) {

    }

    @Override
    public void onMembersLoaded() {

    }

    @Override
    public void onItemUpdateFailed(int error, String title) {

    }

    @Override
    public void onBoardChanged(BoardItem change) {

    }

    @Override
    public void onEntriesClearFailed(int error, String title) {

    }

    @Override
    public void onObjectRemoved(Object fid) {
    }

    @Override
    public void onMembersUpdated() {

    }

    @Override
    public void onObjectMoved(long id, long orderId, Object fid) {
    }

    @Override
    public void onEntriesCleared() {
    }

    @Override
    public void onElementsLoaded() {
    }

    @Override
    public void onElementAdded(PageAssets f) {
    }

    @Override
    public void onElementUpdated(PageAssets f) {
    }

    @Override
    public void onElementDeleted(PageAssets f) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt on each resume so changes made on pushed screens, such as cover or
        // category, appear on return.
        refreshRows();
    }

    private void refreshRows() {
        if (controller != null && optionsModel != null) {
            // check the title
            if (boardInfo != null) {
                optionsModel.setBinderTitle(BinderHelper.getBoardTitle(boardInfo));
            } else {
                // A missing board info shows an empty title rather than the previous one.
                optionsModel.setBinderTitle("");
            }

            if (showsCategory()) {
                reloadCategory();
            } else {
                optionsModel.setSubtitle(null);
            }

            // showsCoverImage always returns true here, so only a null board info sends a null
            // cover.
            if (showsCoverImage() && boardInfo != null) {
                String coverUrl = boardInfo.getCoverUrl();
                optionsModel.setCover(boardInfo, coverUrl);
            } else {
                optionsModel.setCover(boardInfo, null);
            }
            // The push flag is reset from the controller's active state on every resume,
            // discarding an unsaved toggle; it only takes effect when the model built a push row.
            optionsModel.setPushEnabled(controller.isActive());

            listView.notifyDataChanged();
        }
    }

    /**
     * Called by LibraryManager with a Category as data; data is cast without a check, and a
     * non-Category value would throw ClassCastException.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (controller != null) {
            controller.setBoardConfig((Category) data);
        }
        // Runs even without a controller, and reloadCategory then returns without changes.
        reloadCategory();
    }
}
