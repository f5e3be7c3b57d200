/*
 * Turns incoming push-message intents into Android status-bar notifications. handleIncomingMessage
 * adds app-state flags to the intent and sends messages without an action key to
 * handleSilentMessage. It skips messages for the board that is already open and passes the rest to
 * showActionNotification. That method gets the text from buildMessageBody. It then starts
 * MXRemoteNotificationActivity directly, posts a call notification with its own sound, or posts a
 * standard one through postNotification. Standard and meet notifications share one cached
 * NotificationCompat.Builder in a static field until resetNotificationBuilder clears it.
 */
package com.belrazo.binder.handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.service.BinderSessionManager;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.sdk.MXRemoteNotificationActivity;

/**
 * Every member is static, so the cached builder below is the only state and it is shared by all
 * callers in the process.
 */
public class NotificationHandler2 {
    /**
     * Created lazily by getNotificationBuilder and reused by each postNotification call. Values
     * set on it for one post (time, ticker, text, content intent) stay until the next post
     * overwrites them or resetNotificationBuilder nulls the field.
     */
    private static NotificationCompat.Builder notificationBuilder;

    /**
     * A null intent is ignored. The caller's intent is changed in place. The extras added here
     * reach every activity and PendingIntent started later, because those copy this intent with
     * putExtras.
     */
    public static void handleIncomingMessage(Context context, Intent intent) {
        if (intent != null) {
            Logger.logDebug("MXNotificationHandler", "handleIncomingMessage() - received " + intent.getExtras());

            // True only when the keyguard is not locked and the app is not in the background. For
            // example, an unlocked phone with the app in the background gives false.
            boolean active = !ActivityUtils.isKeyguardLocked(context) && !ActivityUtils.isApplicationBroughtToBackground(context);
            intent.putExtra("isAppActive", active);
            intent.putExtra("is_notification", true);  // mark as notification
            // action_loc_key picks both the dispatch branch and the text template. board_id is
            // compared with the binder that is currently open.
            String actionKey = intent.getStringExtra("action_loc_key");
            String boardId = intent.getStringExtra("board_id");

            // handle silent messages (no action key)
            if (TextUtils.isEmpty(actionKey)) {
                // A null or empty action key ends here, and nothing is posted by this method.
                handleSilentMessage(context, intent);
                return;
            }

            // Skip posting the notification if the board view is opened
            if (!TextUtils.isEmpty(boardId) && TextUtils.equals(boardId, BinderSessionManager.getInstance().getOpenedBinderId())) {
                // A missing or empty board_id never suppresses the message. Only an exact match
                // with getOpenedBinderId does.
                return;
            }

            showActionNotification(context, intent, actionKey);
        }
    }

    /**
     * Builds the body once, then dispatches on actionKey through several separate if chains. Each
     * key is a distinct string, so at most one branch runs. A key that no branch lists posts
     * nothing. Every listed key except "MIA" goes to showDefaultNotification with fixed id 1, so a
     * newer message replaces the older one in the status bar instead of stacking.
     */
    private static void showActionNotification(Context context, Intent intent, String actionKey) {
        String title = context.getString(R.string.mx_notification_title);
        String body = buildMessageBody(context, intent);

        //meet
        if ("MIA".equals(actionKey)) {
            // With an active session, no notification is posted and the activity opens at once.
            // FLAG_ACTIVITY_NEW_TASK is required because Android refuses startActivity from a
            // non-Activity context without it, and this context may be a receiver or service
            // context.
            if (BinderSessionManager.getInstance().isSessionActive()) {
                Intent start = new Intent(context, MXRemoteNotificationActivity.class);
                // Copies all incoming extras, including isAppActive and is_notification, but does
                // not set auto_launch, unlike the tap intents built for posted notifications.
                start.putExtras(intent);
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(start);
            } else {
                // Without an active session, the call notification is used instead. It gets its
                // own id from session_key and its own sound.
                showCallNotification(context, title, body, intent);
            }
        } else if ("MAA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("MCA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("MDA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("MUA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("MVA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        //BIND
        if ("BEA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }
        //todo items
        if ("TCRA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("TUPA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("TDLA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("TASA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("TDDA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("TCPA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("TCMA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("TATA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("TRMA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("TRPA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        } else if ("TDAA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        //BIND
        if ("BIA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("BDA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("BJA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("BLA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("CIA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("BCA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        //BIND
        if ("BAA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("BFA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("BFDA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("BPA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("BVA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }
        if ("BMA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }
        if ("BNA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        //POST
        if ("PA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("PDA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("PCA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        if ("PAA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        //BOARD
        if ("TIA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }
        if ("TAA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }

        //CALL
        if ("CJA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }
        if ("CLA".equals(actionKey)) {
            showDefaultNotification(context, title, body, intent);
        }
    }

    /**
     * Posts with fixed id 2. A newer meet notification therefore replaces the previous one and
     * never replaces the default notification at id 1. Nothing is posted while
     * LiveMeetActivity.meetState equals 1000.
     */
    public static void showMeetNotification(Context context, String info, Intent intent) {
        if (LiveMeetActivity.meetState != 1000) {
            String title = context.getString(R.string.mx_notification_title);
            postNotification(context, title, info, intent, 2);
        }
    }

    /**
     * Always uses id 1, shared by every action key routed here.
     */
    private static void showDefaultNotification(Context context, String title, String body, Intent intent) {
        postNotification(context, title, body, intent, 1);
    }

    /**
     * Reads the badge extra whether it arrives as a String or as a Long. An absent value, an empty
     * string or any other type yields 0. A non-numeric string throws NumberFormatException from
     * parseLong. The intent must carry extras, because getExtras() is dereferenced directly.
     */
    private static int getBadgeCount(Intent intent) {
        long badge = 0;
        Object badgeTxt = intent.getExtras().get("badge");
        if (badgeTxt instanceof String) {
            if (!TextUtils.isEmpty((String) badgeTxt)) {
                badge = Long.parseLong((String) badgeTxt);
            }
        } else if (badgeTxt instanceof Long) {
            badge = (Long) badgeTxt;
        }

        // The narrowing cast keeps only the low 32 bits. For example, 4294967297L becomes 1.
        return (int) badge;
    }

    /**
     * Fills the shared builder and posts under notificationId. The title argument is not read: the
     * visible title is always R.string.Latest_message, and body serves as both ticker and content
     * text.
     */
    private static void postNotification(Context context, String title, String body, Intent intent, int notificationId) {
        NotificationCompat.Builder builder = getNotificationBuilder(context);
        // These values are set again on every post, because the builder is shared and would
        // otherwise keep the values from the previous message.
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(body);
        builder.setContentTitle(context.getResources().getString(R.string.Latest_message));
        builder.setContentText(body);
        Intent display = new Intent(context, MXRemoteNotificationActivity.class);
        display.putExtras(intent);
        // Marks launches that come from tapping a posted notification. The direct startActivity
        // path for an active session leaves this extra unset.
        display.putExtra("auto_launch", false);
        // The request code equals the notification id. With FLAG_UPDATE_CURRENT, a repost under id
        // 1 updates the existing PendingIntent's extras, so tapping opens with the newest
        // message's data.
        PendingIntent displayIntent = PendingIntent.getActivity(context, notificationId, display, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(displayIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Assigning defaults after build() replaces any default flags with DEFAULT_SOUND alone.
        // The system default sound plays, and the green light set on the builder is kept.
        notification.defaults = Notification.DEFAULT_SOUND;
        // notify with an id that is already shown replaces that notification rather than adding
        // another.
        notificationManager.notify(notificationId, notification);
    }

    private static void handleSilentMessage(Context context, Intent intent) {

    }

    /**
     * Builds a fresh builder on each call, so its settings never reach the shared builder used by
     * postNotification.
     */
    private static void showCallNotification(Context context, String title, String body, Intent intent) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.mx_notification_small_icon)
                        .setContentTitle(title)
                        .setContentText(body);
        builder.setAutoCancel(true);
        builder.setTicker(body);
        builder.setLights(Color.GREEN, 1000, 1000);

        Intent display = new Intent(context, MXRemoteNotificationActivity.class);
        display.putExtras(intent);
        // Same extras as the default path, so the opened activity sees the same data whichever way
        // the notification was posted.
        display.putExtra("auto_launch", false);

        int notificationId;
        String sessionKey = intent.getStringExtra("session_key");
        try {
            // A numeric session_key becomes the id. For example, "12345" gives 12345, so repeated
            // calls for one session replace a single notification. A null, non-numeric or
            // out-of-int-range key throws NumberFormatException and falls back to the current time
            // truncated to int, which gives a new id on nearly every call.
            notificationId = Integer.parseInt(sessionKey);
        } catch (NumberFormatException e) {
            notificationId = (int) System.currentTimeMillis();
        }
        // Using the id as the request code keeps a separate PendingIntent, with its own extras,
        // for each session.
        PendingIntent displayIntent = PendingIntent.getActivity(context, notificationId, display, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(displayIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.sound = android.net.Uri
                .parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://" + context.getPackageName() + "/"
                        + R.raw.meetcalling);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns the server-supplied "body" extra when it is non-empty. Otherwise it formats a
     * localized template chosen by action_loc_key, filled from the arg1 to arg4 extras. A null
     * intent or an unlisted key returns null. Each key matches at most one block, because the keys
     * are distinct strings.
     */
    private static String buildMessageBody(Context context, Intent intent) {
        String body = null;
        if (intent != null) {
            // check body first, server may set it
            String bodyExtra = intent.getStringExtra("body");
            if (!TextUtils.isEmpty(bodyExtra)) {
                body = bodyExtra;
            } else {
                String messageKey = intent.getStringExtra("action_loc_key");

                //MEET
                if ("MIA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    intent.getStringExtra("arg2");
                    body = context.getString(R.string.MIM, userName);
                } else if ("MAA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String pageName = intent.getStringExtra("arg2");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.MAM, userName, pageName, binderName);
                } else if ("MCA".equals(messageKey)) {
                    // Here the user name comes from arg2, not arg1, and an empty string fills the
                    // template's first argument slot. The MUA branch below follows the same
                    // layout.
                    String userName = intent.getStringExtra("arg2");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.MCM, "", userName, binderName);
                } else if ("MDA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String pageName = intent.getStringExtra("arg2");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.MDM, userName, pageName, binderName);
                } else if ("MUA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg2");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.MUM, "", userName, binderName);
                } else if ("MVA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String pageName = intent.getStringExtra("arg2");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.MVM, userName, pageName, binderName);
                }

                //BIND
                if ("BEA".equals(messageKey)) {
                    String bindName = intent.getStringExtra("arg1");
                    String userName = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BEM, bindName, userName);
                }
                //todo items
                if ("TCRA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.TCRM, userName, binderName);
                } else if ("TUPA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.TUPM, userName, binderName);
                } else if ("TDLA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.TDLM, userName, binderName);
                } else if ("TASA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg3");
                    String taskName = intent.getStringExtra("arg4");
                    // The format order is user, task, binder, although the extras are read as
                    // arg1, arg3, arg4. The template's placeholders must follow this argument
                    // order.
                    body = context.getString(R.string.TASM, userName, taskName, binderName);
                } else if ("TDDA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.TDDM, userName, binderName);
                } else if ("TCPA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.TCPM, userName, binderName);
                } else if ("TCMA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.TCMM, userName, binderName);
                } else if ("TATA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.TATM, userName, binderName);
                } else if ("TRMA".equals(messageKey)) {
                    String binderName = intent.getStringExtra("arg2");
                    body = context.getString(R.string.TRMM, binderName);
                } else if ("TRPA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg3");
                    body = context.getString(R.string.TRPM, userName, binderName);
                } else if ("TDAA".equals(messageKey)) {
                    String binderName = intent.getStringExtra("arg2");
                    body = context.getString(R.string.TDAM, binderName);
                }

                //BIND
                if ("BIA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BIM, userName, binderName);
                }

                if ("BDA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BDM, userName, binderName);
                }

                if ("BJA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BJM, userName, binderName);
                }

                if ("BLA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BLM, userName, binderName);
                }

                if ("CIA".equals(messageKey)) {
                    // CIA and BCA take the binder name from arg1, where the other binder keys take
                    // it from arg2.
                    String binderName = intent.getStringExtra("arg1");
                    body = context.getString(R.string.CIM, binderName);
                }

                if ("BCA".equals(messageKey)) {
                    String binderName = intent.getStringExtra("arg1");
                    String chatMsg = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BCM, binderName, chatMsg);
                }

                //BIND
                if ("BAA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    // The count is passed on exactly as the string received and is not parsed, so
                    // the template must format it as text.
                    String pageCount = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BAM, userName, pageCount);
                }

                if ("BFA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String fileCount = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BFM, userName, fileCount);
                }

                if ("BFDA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String fileCount = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BFDM, userName, fileCount);
                }

                if ("BPA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String subject = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BPM, userName, subject);
                }

                if ("BVA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String binderName = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BVM, userName, binderName);
                }
                if ("BMA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String subject = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BMM, userName, subject);
                }
                if ("BNA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String subject = intent.getStringExtra("arg2");
                    body = context.getString(R.string.BNM, userName, subject);
                }

                //POST
                if ("PA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String subject = intent.getStringExtra("arg2");
                    body = context.getString(R.string.PM, userName, subject);
                }

                if ("PDA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String subject = intent.getStringExtra("arg2");
                    body = context.getString(R.string.PDM, userName, subject);
                }

                if ("PCA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String subject = intent.getStringExtra("arg2");
                    body = context.getString(R.string.PCM, userName, subject);
                }

                if ("PAA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    String subject = intent.getStringExtra("arg2");
                    body = context.getString(R.string.PAM, userName, subject);
                }

                //BOARD
                if ("TIA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    body = context.getString(R.string.TIM, userName);
                }
                if ("TAA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    body = context.getString(R.string.TAM, userName);
                }

                //CALL
                if ("CJA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    body = context.getString(R.string.CJM, userName);
                }
                if ("CLA".equals(messageKey)) {
                    String userName = intent.getStringExtra("arg1");
                    body = context.getString(R.string.CLM, userName);
                }

            }
        }

        return body;
    }

    /**
     * The first caller's Context builds the builder, and later calls reuse it whatever context
     * they pass. Its fixed settings are the small icon, cancel on tap, and a green light flashing
     * 1000 ms on and 1000 ms off.
     */
    private static NotificationCompat.Builder getNotificationBuilder(Context context) {
        if (notificationBuilder == null) {
            notificationBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.mx_notification_small_icon)
                            .setAutoCancel(true)
                            .setLights(Color.GREEN, 1000, 1000);
        }

        return notificationBuilder;
    }

    /**
     * The next postNotification then builds a fresh builder, dropping every value left over from
     * earlier posts.
     */
    public static void resetNotificationBuilder() {
        notificationBuilder = null;
    }
}
