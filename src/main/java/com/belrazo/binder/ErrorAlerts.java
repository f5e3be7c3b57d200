/*
 * Static helpers that turn an access level or a numeric error code into user feedback. Alerts go
 * through MediaActivity.showAlert and appear only when the given context is a MediaActivity,
 * toasts go through ActivityUtils, and putLimitMessage only writes a string resource id into a
 * bundle for the caller to show. Several helpers return a boolean, and its meaning differs by
 * method: allowed, handled here, or left to the caller.
 */
package com.belrazo.binder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.ProgressHud;

public class ErrorAlerts {

    /**
     * Checks whether the user may change, copy or share the binder with the given access level.
     * Shows an alert and returns false when the privileges are missing.
     */
    public static boolean checkBoardPrivilege(Context context,
            BinderTypes.BoardAccessLevel accessLevel, CharSequence boardName) {

        // Only BOARD_NO_ACCESS and BOARD_READ are refused; every other access level reaches
        // default and returns true with no alert.
        switch (accessLevel) {
            case BOARD_NO_ACCESS:
            case BOARD_READ:
                // The alert appears only for a MediaActivity context, but the method returns false
                // for read or no access either way. A null or empty board name is formatted as an
                // empty string.
                if (context instanceof MediaActivity) {
                    ((MediaActivity) context).showAlert(R.string.Request_Failed, ApplicationDelegate
                            .getFormattedString(
                                    R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder,
                                    TextUtils.isEmpty(boardName) ? "" : boardName));
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Puts the limit restriction message for the given usage error code into the bundle.
     * Returns true when the error code was handled.
     */
    public static boolean putLimitMessage(Context context, int errorCode, String userName,
            Bundle bundle) {
        // A null bundle returns false before the code is checked, so the caller treats the error
        // as not handled.
        if (bundle == null) {
            return false;
        }

        // Stays false for any code not listed. For example, code 100 stores the binder-limit
        // string id under "message" and returns true, while code 999 leaves the bundle untouched
        // and returns false.
        boolean hasTookGracefulError = false;
        switch (errorCode) {

            case 100:
                // Every handled code writes under the same "message" key, so a second call on the
                // same bundle replaces the first message.
                bundle.putInt("message", R.string.You_have_reached_the_limit_on_the_number_of_binders_allowed);
                hasTookGracefulError = true;
                break;

            case 110:
                bundle.putInt("message",
                        R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
                hasTookGracefulError = true;
                break;

            case 120:
                bundle.putInt("message", R.string.You_have_reached_the_limit_on_number_of_participants_allowed);
                hasTookGracefulError = true;
                break;

            case 130:
                bundle.putInt("message",
                        R.string.You_have_reached_the_limit_on_number_of_participants_allowed_in_this_Meet_Please_inform_the_Belrazo_Meet_host);
                hasTookGracefulError = true;
                break;

            default:
                break;
        }
        return hasTookGracefulError;
    }

    /**
     * Always allows the action.
     */
    public static boolean allowAll(Context context) {
        return true;
    }

    /**
     * Code 20 shows nothing. Every other code shows the same sign-up alert about an existing
     * account for that email, whatever the actual cause; for example, code 5 shows that alert.
     */
    public static void showSignUpError(Context context, int errorCode) {
        String message;
        switch (errorCode) {
            case 20:
                break;
            default:
                message = ApplicationDelegate
                        .getString(R.string.There_is_already_an_account_with_this_email_address);
                if (context instanceof MediaActivity) {
                    ((MediaActivity) context).showAlert(R.string.Sign_Up_Failed, message);
                }
                break;
        }
    }

    /**
     * Same pattern as showSignUpError: code 20 is silent, and any other code shows the incorrect
     * email or password alert under the log-in title.
     */
    public static void showLogInError(Context context, int errorCode) {
        String message;
        switch (errorCode) {
            case 20:
                break;
            default:
                message = ApplicationDelegate
                        .getString(R.string.Incorrect_email_or_password_Please_verify_and_try_again);
                if (context instanceof MediaActivity) {
                    ((MediaActivity) context).showAlert(R.string.Log_In_Failed, message);
                }
                break;

        }
    }

    /**
     * Code 110 gets the page-limit toast, the same limit putLimitMessage maps to that code. Any
     * other code gets the generic forward failure toast.
     */
    public static void showForwardError(Context context, int errorCode) {
        switch (errorCode) {
            case 110:
                ActivityUtils
                        .showLongToastResId(
                                context,
                                R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
                break;
            default:
                ActivityUtils.showLongToastResId(context, R.string.Failed_to_forward);
                break;
        }
    }

    /**
     * Mirrors showForwardError: 110 gives the page-limit toast, and anything else gives the
     * generic move failure toast.
     */
    public static void showMoveError(Context context, int errorCode) {
        switch (errorCode) {
            case 110:
                ActivityUtils
                        .showLongToastResId(
                                context,
                                R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
                break;
            default:
                ActivityUtils.showLongToastResId(context, R.string.Failed_to_move);
                break;
        }
    }

    /**
     * Returns false when the code was handled here and true for any other code, leaving the caller
     * to react. This is the reverse of putLimitMessage, where true means handled.
     */
    public static boolean showShareError(Context context, int errorCode) {
        switch (errorCode) {
            case 10001:
                // Code 10001 shows a progress HUD instead of a message and still counts as
                // handled.
                ProgressHud.show(context);
                break;

            case 10002:
                ActivityUtils.showLongToastResId(context, 
                        R.string.The_link_is_not_ready_for_sharing_Please_try_again_later_);
                break;

            case 10103:
                ActivityUtils.showLongToastResId(context,
                        R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
                break;

            default:
                // An unlisted code returns here without any feedback.
                return true;
        }
        return false;
    }
}
