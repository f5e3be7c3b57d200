/*
 * Keeps one progress HUD dialog at a time in static state and shows or dismisses it from anywhere
 * that has a Context. show dismisses any current HUD first, then builds a HudDialog with a spinner
 * and an optional message. The dialog locks the Activity orientation when it is shown and unlocks
 * it on dismiss only if the dismiss call set restoreActivity. The static context, dialog and
 * restoreActivity fields are shared by all callers and by HudDialog's listeners, so calls from
 * different screens act on the same HUD.
 */
package com.belrazo.binder.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.util.UiUtils;

public class ProgressHud {
    /**
     * Context of the HUD last shown. HudDialog's show and dismiss listeners cast it to lock and
     * unlock orientation, and onContextDestroyed compares against it.
     */
    protected static Context context;

    protected static HudDialog dialog;
    /**
     * Every dismiss call sets this before dismissing, because onDismiss reads it to decide whether
     * to unlock orientation.
     */
    protected static boolean restoreActivity;

    public static void show(Context acontext) {
        show(acontext, null);
    }

    public static void show(Context acontext, boolean cancelable) {
        show(acontext, null, cancelable, null);
    }

    public static void show(Context acontext, CharSequence message) {
        // The message-only overload defaults to cancelable, and the context-only overload goes
        // through it.
        show(acontext, message, true, null);
    }

    public static void show(Context acontext, CharSequence message, boolean cancelable) {
        show(acontext, message, cancelable, null);
    }

    public static void show(Context acontext, CharSequence message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        if (acontext == null) {
            return;
        }
        // The previous HUD is dismissed without restoring orientation, so the lock taken in its
        // onShow stays in place while the new HUD shows.
        dismiss(false);
        if (acontext instanceof Activity) {
            Activity activity = (Activity) acontext;
            // A finishing Activity gets no HUD, and context is cleared so the listeners skip it.
            if (activity.isFinishing()) {
                context = null;
                Log.w("MXProgressHUD", activity + " destroyed");
                return;
            }
        }

        if (acontext != context) {
            context = acontext;
        }
        dialog = HudDialog.createHud(acontext, message, false, cancelable, cancelListener);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Returns true only when a showing HUD was dismissed. Returns false when none was showing, or
     * when dismissing threw, which is logged and swallowed.
     */
    public static boolean dismiss(boolean restoreOrientation) {
        restoreActivity = restoreOrientation;
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
                return true;
            }
        } catch (Throwable e) {
            Log.e("MXProgressHUD", "dismiss()", e);
        }
        return false;
    }

    /**
     * Same as dismissAndRestoreOrientation(), under the name most callers use.
     */
    public static boolean dismiss() {
        return dismissAndRestoreOrientation();
    }

    /**
     * Same as dismiss(true).
     */
    public static boolean dismissAndRestoreOrientation() {
        restoreActivity = true;
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
                return true;
            }
        } catch (Throwable e) {
            Log.e("MXProgressHUD", "dismiss()", e);
        }
        return false;
    }

    /**
     * Acts only for the context the HUD was shown with. When a HUD was showing, its orientation is
     * unlocked here as well as in onDismiss. context is cleared in either case.
     */
    public static void onContextDestroyed(Context acontext) {
        if (context == acontext) {
            if (dismissAndRestoreOrientation()) {
                if (acontext instanceof Activity && restoreActivity) {
                    UiUtils.lockOrientation(false, (Activity) acontext);
                }
            }
            context = null;
        }
    }

    protected static class HudDialog extends Dialog implements DialogInterface.OnCancelListener,
            DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
        private boolean spinning;

        public HudDialog(Context context, int theme) {
            super(context, theme);
            init();
        }

        private void init() {
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            super.setOnCancelListener(this);
            setSpinning(true);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            // The frame animation is started on focus change, once the layout is attached to a
            // window. The spinning flag decides whether the spinner shows at all.
            ImageView spinner = (ImageView) findViewById(R.id.spinnerImageView);

            if (!isSpinning()) {
                spinner.setVisibility(View.GONE);
            } else {
                spinner.setVisibility(View.VISIBLE);
                // The animation drawable handles processing frames for
                // the progress spinner.
                final AnimationDrawable frameAnimation = (AnimationDrawable) spinner
                        .getBackground();
                frameAnimation.start();
            }
        }

        /**
         * When there is text, the spacing view copies the spinner's visibility, so the gap appears
         * only between a visible spinner and the message; with no text both collapse. txt is null
         * before setContentView, so a call made then does nothing.
         */
        public void setMessage(CharSequence charSequence) {
            TextView txt = (TextView) this.findViewById(R.id.message);
            if (txt != null) {
                int ivVisibility = this.findViewById(R.id.spinnerImageView).getVisibility();
                if (!TextUtils.isEmpty(charSequence)) {
                    this.findViewById(R.id.spacing).setVisibility(ivVisibility);
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(charSequence);
                } else {
                    this.findViewById(R.id.spacing).setVisibility(View.GONE);
                    txt.setVisibility(View.GONE);
                }
            }
        }

        private static HudDialog buildHud(Context context, CharSequence message,
                boolean indeterminate, boolean cancelable,
                DialogInterface.OnCancelListener cancelListener,
                boolean spinning, float messageSize) {
            return buildHud(context, message, indeterminate, cancelable, cancelListener, spinning,
                    messageSize, 0, 0);
        }

        /**
         * A width or height of 0 or less keeps the window's own size, and a messageSize of 0 keeps
         * the layout's text size. createHud passes zero for all three.
         */
        private static HudDialog buildHud(Context context, CharSequence message,
                boolean indeterminate, boolean cancelable,
                DialogInterface.OnCancelListener cancelListener,
                boolean spinning, float messageSize, int width, int height) {
            HudDialog dialog = new HudDialog(context, R.style.ProgressHUD);
            dialog.setSpinning(spinning);
            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_hud);

            TextView messageView = (TextView) dialog.findViewById(R.id.message);
            if (messageSize > 0.0f) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
            }
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            // Replaces the cancel listener that init registered, so cancels go to the caller's
            // listener, which may be null.
            dialog.setOnCancelListener(cancelListener);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if (width > 0) {
                lp.width = width;
            }
            if (height > 0) {
                lp.height = height;
            }
            dialog.getWindow().setAttributes(lp);

            return dialog;
        }

        private static HudDialog createHud(Context context, CharSequence message,
                boolean indeterminate, boolean cancelable,
                DialogInterface.OnCancelListener cancelListener) {
            return buildHud(context, message, indeterminate, cancelable, cancelListener, true, 0);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // restoreActivity comes from the dismiss call that closed this dialog.
            if ((Activity) context != null) {
                if (restoreActivity) {
                    UiUtils.lockOrientation(false, (Activity) context);
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        public void onShow(DialogInterface dialog) {
            if ((Activity) context != null) {
                UiUtils.lockOrientation(true, (Activity) context);
            }
        }

        public boolean isSpinning() {
            return spinning;
        }

        public void setSpinning(boolean spinning) {
            this.spinning = spinning;
        }
    }
}
