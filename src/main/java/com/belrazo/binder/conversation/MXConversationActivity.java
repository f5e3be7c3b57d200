/*
 * Hosts a conversation fragment for one binder and offers static helpers that open it. Each opener
 * builds an intent with boardID and viewIndex; most also record the binder in ActiveBinderHolder
 * and set switchToNewBinder. onCreate then either builds a fresh fragment of the class set through
 * setConversationClass or reuses the restored one, and onNewIntent recreates the activity for a
 * switch intent. The activity listens on the shared event bus between onCreate and onDestroy. It
 * reports the open board id on resume, clears it on pause, and routes back presses and task detail
 * clicks to the fragment.
 */
package com.belrazo.binder.conversation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.ActiveBinderHolder;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.LibraryManager;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.InviteDialogActivity;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.RefreshMessage;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.task.TaskDetailsFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.FragmentUtil;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;

public class MXConversationActivity extends InviteDialogActivity {
    /**
     * The concrete fragment class that onCreate instantiates by name. It must be set before the
     * activity is created fresh or with switchToNewBinder, or getName() fails on null.
     */
    private static Class<? extends BinderConversationFragment> conversationClass;

    /**
     * The hosted fragment. After a restore it is whatever the container holds, so it can be null,
     * and every use checks it.
     */
    private BinderConversationFragment fragment;

    /**
     * Returns the class stored by setConversationClass.
     */
    public static Class<? extends BinderConversationFragment> getConversationClass() {
        return conversationClass;
    }

    public static void setConversationClass(
            Class<? extends BinderConversationFragment> conversationClass) {
        MXConversationActivity.conversationClass = conversationClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedInstances.getSharedInstance().register(this);

        if (UiUtils.isPhone(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.setContentView(R.layout.activity_conversation);

        Intent intent = getIntent();
        // A switch request wins even over saved state. The flag is removed first, so a later
        // recreation such as a rotation takes the restore branch instead of adding another
        // fragment; the remaining extras become the fragment's arguments.
        if (intent != null && intent.hasExtra("switchToNewBinder")) {
            intent.removeExtra("switchToNewBinder");
            fragment = (BinderConversationFragment) Fragment.instantiate(this,
                    getConversationClass().getName());
            Bundle bundle = new Bundle();
            bundle.putAll(intent.getExtras());
            FragmentUtil.addFragment(this.getSupportFragmentManager(), fragment, bundle,
                    R.id.layout_content_container);
        } else if (savedInstanceState == null) {
            fragment = (BinderConversationFragment) Fragment.instantiate(this,
                    getConversationClass().getName());
            Bundle bundle = new Bundle();
            // Only this branch guards a null intent; without an intent, the fragment gets empty
            // arguments.
            if (intent != null) {
                bundle.putAll(intent.getExtras());
            }
            FragmentUtil.addFragment(this.getSupportFragmentManager(), fragment, bundle,
                    R.id.layout_content_container);
        } else {
            // Restoring reuses the fragment the fragment manager put back in the container, rather
            // than adding a second one.
            fragment = (BinderConversationFragment) FragmentUtil.findFragment(
                    this.getSupportFragmentManager(), R.id.layout_content_container);
        }
        this.openFileFromIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment sees the back press first; when consume() returns true, the activity stays
        // open.
        if (fragment != null && fragment.consume()) {
            return;
        }
        super.onBackPressed();
    }

    @com.squareup.otto.Subscribe
    public void onUserContactEvent(SelectMessage msg) {
        // Type 2 closes this screen only when the message's board is the one the fragment is
        // showing. Other types and other boards are ignored.
        switch (msg.getType()) {
            case 2:
                BoardItem board = (BoardItem) msg.getData();
                if (board != null && fragment != null && fragment.isCurrentBinder(board)) {
                    super.finish();
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            // Code 105 shows a Copying progress overlay; other codes are ignored.
            case 105: {
                ProgressHud.show(this, ApplicationDelegate.getString(R.string.Copying));
                break;
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onMeetListViewEvent(RefreshMessage msg) {
        // Meet scheduling results: type 4 reports failure and type 7 success as toasts, and other
        // types do nothing.
        switch (msg.getType()) {
            case 4:
                ActivityUtils.showToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Failed_to_schedule_this_Meet_please_try_again));
                break;

            case 7:
                ActivityUtils.showToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Schedule_Meet_successfully));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MXConversationActivity", "onResume");
        Intent intent = getIntent();
        // The board id is reported here and cleared with null in onPause, so the two calls pair
        // up.
        if ((null != intent) && (intent.hasExtra("boardID"))) {
            ApplicationDelegate.getInstance().dispatchRemoteEvent(intent.getStringExtra("boardID"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationDelegate.getInstance().dispatchRemoteEvent(null);
        // The active binder is cleared only when the activity is closing, not on an ordinary
        // pause.
        if (super.isFinishing()) {
            ActiveBinderHolder.getInstance().setActiveBinder(null);
        }
    }

    /**
     * Each task handler below does nothing without a fragment or an open task details fragment.
     * The first two cast the clicked view to CheckBox and pass on its checked state.
     */
    public void taskDetailsDoneClicked(View view) {
        if (fragment != null) {
            TaskDetailsFragment detailsFragment = fragment.getTodoDetailsFragment();
            if (detailsFragment != null) {
                detailsFragment.setCompleted(((CheckBox) view).isChecked());
            }
        }
    }

    public void taskDetailsStarClicked(View view) {
        if (fragment != null) {
            TaskDetailsFragment detailsFragment = fragment.getTodoDetailsFragment();
            if (detailsFragment != null) {
                detailsFragment.onFavoriteChanged(((CheckBox) view).isChecked());
            }
        }
    }

    public void taskReminderClicked(View view) {
        if (fragment != null) {
            TaskDetailsFragment detailsFragment = fragment.getTodoDetailsFragment();
            if (detailsFragment != null) {
                detailsFragment.showReminderPicker();
            }
        }
    }


    /**
     * Opens at view index 1 without switchToNewBinder, so onCreate takes the fresh or restore
     * branch and onNewIntent does not recreate. A null context falls back to the application
     * context, which is why FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void openBinder(Context context, BoardItem binder) {
        if (binder != null) {
            if (context == null) {
                context = ApplicationDelegate.getContext();
            }
            ActiveBinderHolder.getInstance().setActiveBinder(binder);

            Intent intent = new Intent(context, MXConversationActivity.class);
            intent.putExtra("boardID", binder.getBoardId());
            intent.putExtra("viewIndex", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens at view index 0 as a switch request. autoStartCall carries isFromNotification, and a
     * null board does nothing.
     */
    public static void openBinderWithCall(Context context, BoardItem userBoard, boolean isFromNotification) {
        if ((userBoard == null)) {
            return;
        }
        ActiveBinderHolder.getInstance().setActiveBinder(userBoard);

        if (context == null) {
            context = ApplicationDelegate.getContext();
        }

        Intent intent = new Intent(context, MXConversationActivity.class);
        intent.putExtra("boardID", userBoard.getBoardId());
        intent.putExtra("viewIndex", 0);
        intent.putExtra("autoStartCall", isFromNotification);
        intent.putExtra("switchToNewBinder", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openBinderNoCall(Context context, BoardItem userBoard) {
        openBinderWithCall(context, userBoard, false);
    }

    /**
     * Looks the id up first among user contacts, then as a binder name in the library. An empty id
     * or no match is logged, and nothing opens.
     */
    public static void openChatById(Context context, String binderId) {
        if (TextUtils.isEmpty(binderId)) {
            Log.e("MXConversationActivity", "openChat(), binder id is empty");
            return;
        }

        BoardItem binder = UserContactModel.getInstance().getMember(binderId);
        if (binder == null) {
            binder = LibraryManager.getInstance().getBinderByName(binderId);
        }
        if (binder == null) {
            Log.e("MXConversationActivity", "openChat(), binder not loaded");
            return;
        }
        openBinderWithCall(context, binder, false);
    }

    public static void openBinderById(Context context, String binderId) {
        // The id must be decimal digits; a value such as "abc" makes Long.parseLong throw
        // NumberFormatException.
        long id = Long.parseLong(binderId);
        BoardItem binder = LibraryManager.getInstance().getBinderById(id);
        if (binder == null) {
            Log.w("MXConversationActivity", "cannot find " + binderId);
            return;
        }
        openBinderSection(context, binder);
    }

    /**
     * Opens at view index 2 as a switch request. Unlike openBinder, it leaves ActiveBinderHolder
     * as it is.
     */
    public static void openBinderSection(Context context, BoardItem binder) {
        if (binder != null) {
            if (context == null) {
                context = ApplicationDelegate.getContext();
            }

            Intent intent = new Intent(context, MXConversationActivity.class);
            intent.putExtra("boardID", binder.getBoardId());
            intent.putExtra("viewIndex", 2);
            intent.putExtra("switchToNewBinder", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a switch request replaces the stored intent and rebuilds the activity, so that
        // onCreate sees the new extras. Other intents leave the current screen unchanged.
        if (intent != null && intent.hasExtra("switchToNewBinder")) {
            super.setIntent(intent);
            super.recreate();
        }
    }

    public static void openBinderPageView(Context context, BoardItem userBoard) {
        openBinderAtView(context, userBoard, 1);
    }

    public static void openBinderChatView(Context context, BoardItem userBoard) {
        openBinderAtView(context, userBoard, 0);
    }

    /**
     * Shared by the page and chat openers. The context is used as given, with no null fallback and
     * no FLAG_ACTIVITY_NEW_TASK.
     */
    private static void openBinderAtView(Context context, BoardItem userBoard, int viewIndex) {
        if (userBoard == null) {
            Log.e("MXConversationActivity", "switchToChat(), userBoard is null");
            return;
        }

        ActiveBinderHolder.getInstance().setActiveBinder(userBoard);

        Intent intent = new Intent(context, MXConversationActivity.class);
        intent.putExtra("boardID", userBoard.getBoardId());
        intent.putExtra("viewIndex", viewIndex);
        intent.putExtra("switchToNewBinder", true);
        context.startActivity(intent);
    }

    /**
     * userBoard must not be null. Extras are added after boardID and viewIndex, so matching keys
     * in extras win; for example, viewIndex 2 in extras opens view 2.
     */
    public static void openBinderWithExtras(Context context, BoardItem userBoard, Bundle extras) {
        ActiveBinderHolder.getInstance().setActiveBinder(userBoard);

        Intent intent = new Intent(context, MXConversationActivity.class);
        intent.putExtra("boardID", userBoard.getBoardId());
        intent.putExtra("viewIndex", 0);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * The path key is removed from the intent itself once the import starts, so it does not run
     * again.
     */
    private void openFileFromIntent(Intent intent) {
        if (intent != null) {
            Bundle data = intent.getExtras();
            if ((null != data) && (data.containsKey("com.belrazo.binder.open_in_file_path"))) {
                String currentFilePath = data.getString("com.belrazo.binder.open_in_file_path");
                this.showBoardInvite(currentFilePath);
            }
        }
    }

    private void showBoardInvite(String path) {
        Log.d("MXConversationActivity", "doOpenIn(), filePath = " + path);
        // Without a path, a fragment or a board session nothing happens and the extra stays, so
        // the next creation tries again.
        if (!TextUtils.isEmpty(path) && fragment != null) {
            BoardBase2 handler = fragment.getBoardSession();
            if (handler != null) {
                ProgressHud.show(this, ApplicationDelegate.getString(R.string.Import_));
                handler.uploadFile(path, (Object) null, path);
                // The extra is removed from getIntent(), the same intent onCreate passed in, only
                // after the upload call returns.
                getIntent().removeExtra("com.belrazo.binder.open_in_file_path");
            }
        }
    }


    public static void openBinderTodo(Context context, String msgID) {
        if (context != null) {
            String[] msgIDArray = msgID.split("_");
            String binderIDStr=msgIDArray[0];
            long binderId = Long.parseLong(binderIDStr);
            BoardItem binder = LibraryManager.getInstance().getBinderById(binderId);
            if (binder == null) {
                Log.w("MXConversationActivity", "cannot find " + binderIDStr);
                return;
            }

            ActiveBinderHolder.getInstance().setActiveBinder(binder);

            Intent intent = new Intent(context, MXConversationActivity.class);
            intent.putExtra("boardID", binder.getBoardId());
            intent.putExtra("viewIndex", 2);
            intent.putExtra("todoSequence",msgIDArray[2]);
            intent.putExtra("switchToNewBinder", true);

            // Only an application context gets FLAG_ACTIVITY_NEW_TASK; an activity context starts
            // the screen without it.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
