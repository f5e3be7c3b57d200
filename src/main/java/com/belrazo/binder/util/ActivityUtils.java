/*
 * Static helpers for an Android UI layer: they read display metrics and device state, launch stack
 * and embedded-container activities that carry a fragment class name and an argument bundle as
 * extras, and show fragments as dialogs on tablets or as full screens on phones. The simpler start
 * overloads chain down to launchStackActivity, which builds the intent. Push, pop and finish calls
 * act only when the activity is an MXStackActivity. Media, links and share text open through
 * external apps, and the media chooser hides this app's own packages. Static fields hold the
 * session listeners and an enabled flag that every caller shares.
 */
package com.belrazo.binder.util;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.EmbeddedContainerActivity;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.fragment.StackDialogFragment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {
    /**
     * Read by isEnabled; nothing in this class changes it from its starting value of true.
     */
    private static boolean enabled = true;

    /** Told when the signed-in session starts; the application sets it. */
    public interface OnSessionStartedListener {
    }

    /** Told when the signed-in session stops; the application sets it. */
    public interface OnSessionStoppedListener {
    }

    /**
     * Holds the last listener passed to its setter; a later call replaces it, and passing null
     * clears it.
     */
    private static OnSessionStartedListener sessionStartedListener;
    private static OnSessionStoppedListener sessionStoppedListener;

    public static void setOnSessionStartedListener(OnSessionStartedListener listener) {
        sessionStartedListener = listener;
    }

    public static void setOnSessionStoppedListener(OnSessionStoppedListener listener) {
        sessionStoppedListener = listener;
    }

    /** True when no process of this app is in the foreground. */
    public static boolean isApplicationBroughtToBackground(Context context) {
        // Finds this process by pid among the running app processes. A missing service, a null
        // list or no matching entry all count as background.
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == android.os.Process.myPid()) {
                // Any importance other than foreground, such as visible or service, counts as
                // background.
                return info.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * inKeyguardRestrictedInputMode is true while the lock screen is blocking input; the context
     * must not be null.
     */
    public static final boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Returns false for a null intent or context instead of throwing; otherwise returns true when
     * the package manager finds an activity for the intent.
     */
    public static boolean canResolve(Context context, Intent intent) {
        if (intent == null || context == null)
            return false;
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * A null context returns 0, which neither isHdpi nor isMdpi matches.
     */
    public static int getDensityDpi(Context context) {
        if (context == null)
            return 0;

        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * A null context yields 1.0, the mdpi scale, so dp-based math falls back to raw pixels.
     */
    public static float getDensity(Context context) {
        if (context == null)
            return 1.0f;

        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Full display size in pixels, copied into a fresh Size on each call; the context must not be
     * null.
     */
    public static Size getScreenSize(Context context) {
        Size screenSize = new Size();
        screenSize.width = context.getResources().getDisplayMetrics().widthPixels;
        screenSize.height = context.getResources().getDisplayMetrics().heightPixels;

        return screenSize;
    }

    /**
     * For an Activity, narrows the size to the window's visible frame, which leaves out areas such
     * as the status bar or a shown soft keyboard; other contexts get the full display size.
     */
    public static Size getUsableScreenSize(Context context) {
        Size screenSize = getScreenSize(context);
        if (context instanceof Activity) {
            Rect r = new Rect();
            View rootview = ((Activity) context).getWindow().getDecorView();
            rootview.getWindowVisibleDisplayFrame(r);
            // A zero-height frame, as happens before the window is laid out, keeps the display
            // size instead of reporting 0.
            if (r.height() != 0) {
                screenSize.height = r.height();
                screenSize.width = r.width();
            }
        }
        return screenSize;
    }

    public static boolean isHdpi(Context context) {
        if (context != null) {
            int densityDpi = getDensityDpi(context);
            // Matches the range 201 to 240. That covers hdpi (240), not xhdpi (320).
            if (densityDpi > 200 && densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                return true;
            }
        }
        return false;
    }

    // mdpi = 160
    // hdpi = 240
    // xhdpi = 320
    public static boolean isMdpi(Context context) {
        // Exact match only, so the 0 from a null context, or any value other than 160, returns
        // false.
        int densityDpi = getDensityDpi(context);
        return densityDpi == DisplayMetrics.DENSITY_MEDIUM;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     * 
     * @param dp
     *            A value in dp (density independent pixels) unit. Which we need
     *            to convert into pixels
     * @param context
     *            Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on
     *         device density
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number: 3 dp
        // at density 1.5 is 4.5, plus 0.5 is 5.0, giving 5 instead of the truncated 4.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * This method converts device specific pixels to density independent
     * pixels.
     * 
     * @param px
     *            A value in px (pixels) unit. Which we need to convert into dp
     * @param context
     *            Context to get resources and device specific display metrics
     * @return An int value to represent dp equivalent to px value
     */
    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding as dpToPx: 25 px at density 2.0 is 12.5, plus 0.5 is 13.0, giving 13.
        return (int) (px / density + 0.5f);
    }

    public static void startStackActivity(Context context,
            Class<? extends MXStackActivity> stackActivity) {
        // Passes null args and no fragment name, so neither extra is put on the intent.
        startStackActivityWithArgs(context, stackActivity, null);
    }

    public static void startStackActivityWithArgs(Context context,
            Class<? extends MXStackActivity> stackActivity, Bundle args) {
        startStackActivityWithFragmentName(context, stackActivity, (String) null, args);
    }

    public static void startStackActivityWithFragmentClass(Context context,
            Class<? extends MXStackActivity> stackActivity,
            Class<? extends Fragment> fragmentClass, Bundle args) {
        // The stack activity receives the fragment by its fully qualified name; fragmentClass must
        // not be null.
        startStackActivityWithFragmentName(context, stackActivity, fragmentClass.getName(), args);
    }

    public static void startStackActivityWithFragmentName(Context context,
            Class<? extends MXStackActivity> stackActivity, String fragmentClassName, Bundle args) {
        launchStackActivity(context, stackActivity, fragmentClassName, args, false);
    }

    /**
     * The fragment name and the args travel as the primary_fragment_clazz and
     * primary_fragment_args extras, and each one is set only when it is non-null.
     */
    public static void launchStackActivity(Context context,
            Class<? extends MXStackActivity> stackActivity, String fragmentClassName, Bundle args,
            boolean onlyIfNotPresent) {
        Intent intent = new Intent(context, stackActivity);
        if (fragmentClassName != null) {
            intent.putExtra("primary_fragment_clazz", fragmentClassName);
        }
        if (args != null) {
            intent.putExtra("primary_fragment_args", args);
        }
        // An Application context has no task of its own, so an activity started from it needs
        // FLAG_ACTIVITY_NEW_TASK; an activity context launches into its current task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starting through the fragment sends the result to that fragment's onActivityResult with
     * requestCode. Unlike launchStackActivity, both extras are put even when they are null.
     */
    public static void startFragmentForResult(Context context, Fragment fragment, int requestCode,
            Class<? extends MXStackActivity> stackActivity, String fragmentClassName, Bundle args) {
        Intent intent = new Intent(context, stackActivity);
        intent.putExtra("primary_fragment_clazz", fragmentClassName);
        intent.putExtra("primary_fragment_args", args);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing for a null activity; the result returns to the activity's onActivityResult.
     */
    public static void startActivityForResultWithFragment(Activity activity, int requestCode,
            Class<? extends MXStackActivity> stackActivity, String fragmentClassName, Bundle args) {
        if (activity != null) {
            Intent intent = new Intent(activity, stackActivity);
            intent.putExtra("primary_fragment_clazz", fragmentClassName);
            intent.putExtra("primary_fragment_args", args);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Tablets show the fragment in a StackDialogFragment over the current screen through fm.
     * Phones, and a null context, open a full EmbeddedContainerActivity, where fm is not used.
     */
    public static void showFragment(FragmentManager fm, Context context, String fragmentClassName,
            Bundle args) {
        if (UiUtils.isTablet(context)) {
            showFragmentAsDialog(fm, context, fragmentClassName, args);
        } else {
            startFragmentActivity(context, fragmentClassName, args);
        }
    }

    /**
     * Mirrors showFragment. On tablets it looks at most two parent levels up for the hosting
     * StackDialogFragment. On phones, or with a null context, it finishes the host activity only
     * if it is one of the two container types.
     */
    public static void dismissFragment(Context context, Fragment fragment) {
        if (fragment != null) {
            if (UiUtils.isTablet(context)) {
                Fragment parent = fragment.getParentFragment();
                if (parent != null) {
                    // The direct parent may be an intermediate fragment inside the dialog's root,
                    // so the grandparent is checked next.
                    if (!(parent instanceof StackDialogFragment))
                        parent = parent.getParentFragment();
                    if (parent instanceof StackDialogFragment) {
                        ((StackDialogFragment) parent).dismissAllowingStateLoss();
                    }
                }
            } else {
                Activity activity = fragment.getActivity();
                if (activity instanceof EmbeddedContainerActivity
                        || activity instanceof MXStackActivity)
                    activity.finish();
            }
        }
    }

    /**
     * requestCode -1 marks a plain start with no result expected.
     */
    public static void startFragmentActivity(Context context, String fragmentClassName, Bundle args) {
        startFragmentActivityInternal(context, fragmentClassName, args, -1);
    }

    private static void startFragmentActivityInternal(Context context, String fragmentClassName,
            Bundle args, int requestCode) {
        Intent intent = new Intent(context, EmbeddedContainerActivity.class);

        // The class name goes under the key fragmentClazz, which differs from the stack activity's
        // primary_fragment_clazz key.
        intent.putExtra("fragmentClazz", fragmentClassName);
        if (args != null) {
            // Args are merged flat into the intent extras instead of being nested as a bundle, so
            // an arg keyed fragmentClazz would overwrite the class name.
            intent.putExtras(args);
        }

        // Only an Activity context launches anything; any other context returns without starting
        // an activity, since no new-task flag is added here.
        if (context instanceof Activity) {
            if (requestCode != -1) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }

    private static void showFragmentAsDialog(FragmentManager fm, Context context,
            String fragmentClassName, Bundle args) {
        // Fragment.instantiate builds the fragment by reflection from its name, so the class needs
        // a public no-argument constructor.
        Fragment fragment = Fragment.instantiate(context, fragmentClassName);
        if (args != null) {
            fragment.setArguments(args);
        }
        // A fragment that already is a StackDialogFragment is shown directly; any other fragment
        // is wrapped as the root of a new one.
        if (fragment instanceof StackDialogFragment) {
            ((StackDialogFragment) fragment).show(fm, null);
        } else {
            StackDialogFragment dialog = new StackDialogFragment();
            dialog.setRootFragment(fragment);
            // With a null tag, the dialog can't later be found by tag through fm.
            dialog.show(fm, null);
        }
    }

    public static boolean isDoneAction(int actionId, KeyEvent event) {
        // True for the IME done action, or for a hardware Enter key-down. The key-up is rejected,
        // so one Enter press, which sends both a down and an up event, counts once.
        return actionId == EditorInfo.IME_ACTION_DONE || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    public static boolean isSendAction(int actionId, KeyEvent event) {
        // Uses the same Enter handling as isDoneAction, so Enter counts as both done and send.
        return actionId == EditorInfo.IME_ACTION_SEND || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    public static boolean hasTelephony(Context context) {
        // Stays false for a null context or a null package manager instead of throwing.
        boolean telephonyOn = false;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                telephonyOn = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            }
        }
        return telephonyOn;
    }

    // Amazon devices, by manufacturer or by a Kindle model name
    public static boolean isAmazonDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Both values are lowercased, so the match ignores case; either substring alone is enough.
        if (manufacturer.toLowerCase().indexOf("amazon") == -1
                && model.toLowerCase().indexOf("kfapwi") == -1) {
            return false;
        }
        return true;
    }

    public static void showKeyboard(Context context, EditText editText) {
        if (context != null && editText != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, EditText editText) {
        if (context != null && editText != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Passes no hide flags, whereas UiUtils.hideKeyboard passes HIDE_NOT_ALWAYS.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void focusAfterDelay(final EditText editText, long millis) {
        if (editText != null) {
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one, normally the main thread. The runnable holds the edit text until it
            // runs.
            Handler handler = new Handler();
            handler.postDelayed(new FocusRunnable(editText), millis);
        }
    }

    public static void pushFragmentClass(Activity activity, Class<? extends Fragment> fragmentClass,
            Bundle args, boolean reconnect) {
        // Instantiates with null args; pushFragment then sets the real args.
        Fragment fragment = Fragment.instantiate(activity, fragmentClass.getName(), null);
        pushFragment(activity, fragment, args, reconnect);
    }

    public static void pushFragment(Activity activity, Fragment fragment, Bundle args,
            boolean reconnect) {
        pushFragmentWithTag(activity, fragment, args, reconnect, null);
    }

    public static void pushFragmentWithTag(Activity activity, Fragment fragment, Bundle args,
            boolean reconnect, String tag) {
        if (activity == null || fragment == null)
            return;

        // Args are set before the push because a fragment's arguments must be in place before it
        // is attached. A null args clears any earlier bundle.
        fragment.setArguments(args);

        // Only a stack activity can push; for any other activity the args are set and nothing else
        // happens.
        if (MXStackActivity.class.isInstance(activity)) {
            MXStackActivity stackActivity = (MXStackActivity) activity;
            stackActivity.push(fragment, tag);
            return;
        }
    }

    public static void popFragment(Activity activity) {
        // isInstance also returns false for null, so a null activity is ignored.
        if (MXStackActivity.class.isInstance(activity)) {
            MXStackActivity stackActivity = (MXStackActivity) activity;
            stackActivity.pop();
            return;
        }
    }

    public static void finishStackActivity(Activity activity) {
        if (MXStackActivity.class.isInstance(activity)) {
            // On tablets, overridePendingTransition(0, 0) must follow finish so that this close
            // plays no exit animation.
            activity.finish();
            if (UiUtils.isTablet(activity)) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    public static void finishWithResult(Activity activity, int resultCode, Intent intent) {
        if (MXStackActivity.class.isInstance(activity)) {
            // The result is set before finish, so the caller's onActivityResult receives
            // resultCode and the intent; a non-stack activity is left untouched.
            activity.setResult(resultCode, intent);
            activity.finish();
            if (UiUtils.isTablet(activity)) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSystemServiceOf(Context context, String name) {
        // The cast is unchecked, so a wrong type parameter fails with ClassCastException at the
        // call site, not here.
        return (T) context.getSystemService(name);
    }

    public static void openUrl(Context context, URL url) {
        if (context == null || url == null)
            return;

        Uri uri = UriUtil.parse(url);
        // A null parse result ends the call without launching anything.
        if (uri == null)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists every activity that can handle proto and clones proto once for each app, pinned to
     * that app's package. Packages whose name contains com.belrazo are dropped. Returns false when
     * proto is null, nothing resolves, or every match is filtered out; the context must not be
     * null.
     */
    private static boolean startChooserExcludingBelrazo(final Context context, Intent proto) {
        if (proto == null)
            return false;

        final List<Intent> targetIntents = new ArrayList<Intent>();
        List<ResolveInfo> installedApps = context.getPackageManager().queryIntentActivities(proto,
                0);
        if (installedApps != null && !installedApps.isEmpty()) {
            for (ResolveInfo app : installedApps) {
                // A clone is needed for each app because setPackage changes the intent, and each
                // target needs its own package.
                final Intent intent = (Intent) proto.clone();
                if (!TextUtils.isEmpty(app.activityInfo.packageName)
                        && !app.activityInfo.packageName.contains("com.belrazo")) {
                    intent.setPackage(app.activityInfo.packageName);
                    targetIntents.add(intent);
                }
            }
            if (targetIntents.isEmpty())
                return false;

            // remove(0) makes the first target the chooser's main intent and keeps it out of
            // EXTRA_INITIAL_INTENTS, so it does not appear twice.
            Intent firstIntent = targetIntents.remove(0);
            Intent chooser = Intent.createChooser(firstIntent, null);
            // NEW_TASK lets callers pass a non-activity context.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetIntents.toArray(new Parcelable[] {}));
            context.startActivity(chooser);
            return true;
        }

        return false;
    }

    public static void playVideo(final Context context, String uri) {
        // A null or empty uri does nothing; a false return from the chooser, meaning no external
        // player, shows the Failed toast.
        if (!TextUtils.isEmpty(uri)) {
            Uri videoUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setDataAndType sets both values at once, because setting the type alone clears the
            // data and setting the data alone clears the type.
            intent.setDataAndType(videoUri, "video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!startChooserExcludingBelrazo(context, intent)) {
                showToast(context, context.getString(R.string.Failed));
            }
        }
    }

    public static void playAudio(final Context context, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Uri audioUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(audioUri, "audio/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!startChooserExcludingBelrazo(context, intent)) {
                showToast(context, context.getString(R.string.Failed));
            }
        }
    }

    public static void shareText(final Context context, final String title, final String text) {
        // A null context does nothing; a null title or text is passed on as a null extra.
        if (context != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // CLEAR_WHEN_TASK_RESET removes the share target's screens from this task when the
            // task is reset from the launcher.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            Intent chooserIntent = Intent.createChooser(shareIntent,
                    ApplicationDelegate.getString(R.string.Share));
            // The chooser gets NEW_TASK as well, since the context may not be an activity.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void showCenteredToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets puts the toast in the middle of the screen instead of
        // its default position near the bottom.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCenteredToastResId(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastResId(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToastResId(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null when there is no connectivity service or no active network; the context must
     * not be null.
     */
    public static NetworkInfo getActiveNetworkInfo(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
