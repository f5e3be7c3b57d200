/*
 * Static helpers that turn board, category, feed and page objects into display strings and flags
 * for the UI. Conversation titles with no real name fall back to a comma list of up to four other
 * members. That list uses the same full name, email and user id chain that feed owner and member
 * names use. Meeting-state checks compare an item's start and end times with the current clock on
 * each call, so their answers change as time passes. The phone helpers edit an Editable in place
 * and put the old text back unless, once spaces are stripped, it holds only digits.
 */
package com.belrazo.binder.util;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.ScreenSize;
import com.belrazo.binder.board.BinderTypes.BoardUserStatus;
import com.belrazo.binder.board.BinderTypes.FeedEventType;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.Category;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.ResourceItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BinderHelper {

    /**
     * Returns the board's name, except that a conversation named "Conversation" or with no name
     * takes the joined names of its members instead; a null board gives an empty string.
     */
    public static String getBinderName(BoardBase2 board) {
        String title = "";
        if (board != null) {
            title = board.getBoardName();
            if (board.getBoardItem().isConversation()) {
                if (TextUtils.equals(title, "Conversation") || TextUtils.isEmpty(title)) {
                    title = joinMemberNames(board.getMembers());
                }
            }
        }
        return title;
    }

    /** A title as shown: none shows as empty text, and surrounding blanks are dropped. */
    public static String toDisplayText(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Same rule as getBinderName, applied to a BoardItem's own name and member list.
     */
    public static String getBoardTitle(BoardItem item) {
        String title = "";
        if (item != null) {
            title = item.getName();
            if (item.isConversation()) {
                if (TextUtils.equals(title, "Conversation") || TextUtils.isEmpty(title)) {
                    title = joinMemberNames(item.getMembers());
                }
            }
        }
        return title;
    }

    /**
     * 验证Email
     */
    public static final boolean isValidEmail(CharSequence email) {
        // Null and empty input are rejected before the pattern is tried, and matches() requires
        // the whole sequence to be an address rather than merely contain one.
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A null category yields an empty string; the default and business-library categories show
     * localized labels instead of their stored names.
     */
    public static final String getCategoryName(Category category) {
        String name = "";
        if (category == null) {
        } else if (category.isDefault()) {
            name = ApplicationDelegate.getString(R.string.Default_Category);
        } else if (category.isBusinessLibrary()) {
            name = ApplicationDelegate.getString(R.string.Business_Library);
        } else {
            name = category.getName();
        }

        return name;
    }

    /**
     * True only for an upcoming item whose meeting has not started and whose end time is still
     * after now.
     */
    public static boolean isValidUpcoming(BoardItem item) {
        boolean flag = false;
        if ((item != null) && item.isUpcoming() && !item.isMeetingStarted()) {
            flag = isEndTimeInFuture(item);
        }

        return flag;
    }

    /**
     * A started meeting always counts as soon; an ended one never does; otherwise the time window
     * below decides.
     */
    public static boolean isMeetingSoon(BoardItem item) {
        boolean flag = false;
        if (item != null) {
            if (item.isMeetingStarted()) {
                flag = true;
            } else if (!item.isMeetingEnded()) {
                long stime = item.getStartTime();
                long etime = item.getEndTime();
                long ctime = System.currentTimeMillis();
                // The start test is only an upper bound, so a meeting whose start has passed but
                // whose end has not still counts. For example, a start in 20 minutes and an end in
                // 80 gives true, but a start in 40 minutes gives false. Upcoming and invited items
                // are excluded even inside the window.
                if (((stime - ctime) <= (30 * DateUtils.MINUTE_IN_MILLIS)) && etime > ctime
                        // ignore upcoming and pending board
                        && !item.isUpcoming() && (item.getUserStatus() != BoardUserStatus.BOARD_INVITED)) {
                    flag = true;
                }

            }
        }

        return flag;
    }

    /**
     * An invitation counts only while the board's end time lies in the future, so an expired
     * invitation reports false.
     */
    public static boolean isBoardInvited(BoardItem item) {
        boolean flag = false;
        if ((item != null) && (item.getUserStatus() == BoardUserStatus.BOARD_INVITED)) {
            flag = isEndTimeInFuture(item);
        }

        return flag;
    }

    /**
     * Same conditions as isValidUpcoming, with the end time compared to the clock in raw
     * milliseconds.
     */
    public static boolean isScheduled(BoardItem item) {
        boolean flag = false;
        if ((item != null) && item.isUpcoming() && !item.isMeetingStarted()) {
            flag = item.getEndTime() > System.currentTimeMillis();
        }

        return flag;
    }

    /**
     * The comparison is strict, so an end time equal to the current millisecond gives false; a
     * null item also gives false.
     */
    public static boolean isEndTimeInFuture(BoardItem item) {
        boolean flag = false;
        if (item != null) {
            long etime = item.getEndTime();
            Date endDate = new Date(etime);
            Date currentDate = new Date();
            flag = endDate.compareTo(currentDate) > 0;
        }

        return flag;
    }

    /**
     * Splits 8- and 9-character strings as 3+3+rest and 10-character strings as 3+4+rest, e.g.
     * "12345678" becomes "123 456 78" and "0123456789" becomes "012 3456 789". Other lengths come
     * back unchanged, and null or empty gives an empty string. The characters are not checked to
     * be digits.
     */
    public static String formatPhoneNumber(String nbrStr) {
        String formatNbr = "";
        if (TextUtils.isEmpty(nbrStr)) {
            formatNbr = "";
        } else {
            if (nbrStr.length() == 8) {
                formatNbr = String.format("%s %s %s", nbrStr.substring(0, 3),
                        nbrStr.substring(3, 6), nbrStr.substring(6));
            } else if (nbrStr.length() == 9) {
                formatNbr = String.format("%s %s %s", nbrStr.substring(0, 3),
                        nbrStr.substring(3, 6), nbrStr.substring(6));
            } else if (nbrStr.length() == 10) {
                formatNbr = String.format("%s %s %s", nbrStr.substring(0, 3),
                        nbrStr.substring(3, 7), nbrStr.substring(7));
            } else {
                formatNbr = nbrStr;
            }
        }

        return formatNbr;
    }

    /**
     * Keeps every character that Character.isDigit accepts, digits from non-Latin scripts
     * included, in their original order.
     */
    public static String extractDigits(Editable s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c))
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Regroups the text in place as 3+3+rest, e.g. "1234567890" becomes "123 456 7890"; text of
     * three characters or fewer is left alone.
     */
    public static void formatPhoneInput(Editable s) {
        final int len = s.length();
        if (len > 3) {
            // Copy of the text taken before spaces are stripped, used to put the text back when a
            // character other than a digit turns up.
            CharSequence orig = s.subSequence(0, len);
            removeSpaces(s);
            // Length of the space-free text, which is the range each restore replaces.
            final int L = s.length();
            int[] indicies = new int[3];
            int index = 0;
            int digit = 0;
            int state = 1; // 1 - reg digit 2 - plus 3 - extension 4 - skip
            // space
            for (int i = 0; i < L; i++) {
                switch (s.charAt(i)) {
                    // A plus is accepted only at position 0, but a digit seen while in the plus
                    // state restores the original, so text starting with a plus is never
                    // regrouped.
                    case '+':
                        if (i == 0) {
                            state = 2;
                        } else {
                            s.replace(0, L, orig);
                            return;
                        }
                        break;
                    case ' ':
                        state = 4;
                        break;
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        if (state == 2) {
                            s.replace(0, L, orig);
                            return;
                        } else if (state == 3) {
                            indicies[index++] = i;
                        } else if (state != 4) {
                            // Records where a space goes, in front of the fourth and the seventh
                            // digit, as positions in the space-free text.
                            if (digit == 3 || digit == 6)
                                indicies[index++] = i;
                        }
                        digit++;
                        state = 1;
                        break;
                    default:
                        // any other character: restore the original text
                        s.replace(0, L, orig);
                        return;
                }
            }

            // Each earlier insertion shifts later positions right by one, hence origI + i: for
            // "1234567890" the recorded 3 and 6 become inserts at 3 and 7.
            for (int i = 0; i < index; i++) {
                int origI = indicies[i];
                s.replace(origI + i, origI + i, " ");
            }

            // Drops any spaces left at the end of the text.
            int l = s.length();
            while ((l > 0) && (s.charAt(l - 1) == ' ')) {
                s.delete(l - 1, l);
                l = l - 1;
            }
        }
    }

    /**
     * After a delete, i is not advanced, so runs of consecutive spaces are all removed.
     */
    private static void removeSpaces(Editable s) {
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == ' ') {
                s.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }

    /**
     * Returns true for pages whose type is none of note, audio, URL, video, web or desktop share;
     * a null page or a null type gives false.
     */
    public static boolean isDocumentPage(PageAssets page) {
        boolean flag = true;
        if (page != null) {
            PageType type = page.getPageType();
            if (type != null) {
                switch (type) {
                    case PAGE_TYPE_NOTE:
                    case PAGE_TYPE_AUDIO:
                    case PAGE_TYPE_URL:
                    case PAGE_TYPE_VIDEO:
                    case PAGE_TYPE_WEB:
                    case PAGE_TYPE_DESKTOPSHARE:
                        flag = true;
                        break;
                    default:
                        flag = false;
                        break;
                }
            }
        }

        return !flag;
    }

    /**
     * Gives the same result as isDocumentPage for every input; only the order of the case labels
     * differs.
     */
    public static boolean isDocumentPageOrdered(PageAssets page) {
        boolean flag = true;
        if (page != null) {
            PageType type = page.getPageType();
            if (type != null) {
                switch (type) {
                    case PAGE_TYPE_NOTE:
                    case PAGE_TYPE_AUDIO:
                    case PAGE_TYPE_URL:
                    case PAGE_TYPE_WEB:
                    case PAGE_TYPE_VIDEO:
                    case PAGE_TYPE_DESKTOPSHARE:
                        flag = true;
                        break;
                    default:
                        flag = false;
                        break;
                }
            }
        }

        return !flag;
    }

    /**
     * Falls back from full name to email to user id, and returns an empty string rather than null
     * when all are empty or the member is null.
     */
    public static String getMemberDisplayName(BoardUserProfile member) {
        String displayName = "";
        if (member == null) {
            displayName = "";
        } else {
            displayName = member.getFullName();
            if (TextUtils.isEmpty(displayName)) {
                displayName = member.getFullName();
            }

            if (TextUtils.isEmpty(displayName)) {
                displayName = member.getUserEmail();
            }

            if (TextUtils.isEmpty(displayName)) {
                displayName = member.getUserId();
            }

            if (TextUtils.isEmpty(displayName)) {
                displayName = "";
            }
        }

        return displayName;
    }

    /**
     * Prefers the board title, then the user name, then the subject name; the result is never
     * null.
     */
    public static String getFeedItemTitle(FeedItem feedItem) {
        String title = "";
        if (feedItem == null) {
            title = "";
        } else {
            title = feedItem.getBoardTitle();
            if (TextUtils.isEmpty(title)) {
                title = feedItem.getUserName();
            }

            if (TextUtils.isEmpty(title)) {
                title = feedItem.getSubjectName();
            }

            if (TextUtils.isEmpty(title)) {
                title = feedItem.getUserName();
            }

            if (TextUtils.isEmpty(title)) {
                title = "";
            }
        }

        return title;
    }

    /**
     * A non-null alias wins even when it is empty; otherwise the display-name chain is used. A
     * feed item without an owner gives an empty string.
     */
    public static String getFeedItemOwnerName(FeedItem feedItem) {
        String ownerName = "";
        if (feedItem == null) {
            ownerName = "";
        } else {
            BoardUserProfile owner = feedItem.getOwner();
            if (owner != null) {
                if (owner.getUserAlias() != null) {
                    ownerName = owner.getUserAlias();
                } else {
                    ownerName = getMemberDisplayName(owner);
                }
            } else {
                ownerName = "";
            }
        }

        return ownerName;
    }

    /**
     * Always returns a new list, which is empty for a null feed item or member list. Null members
     * and members whose resolved name is empty are skipped, and duplicates are kept.
     */
    public static List<String> getFeedMemberNames(FeedItem feedItem) {
        List<String> names = new ArrayList<String>();
        if (feedItem == null) {
        } else {
            List<BoardUserProfile> members = feedItem.getMembers();
            if (members != null) {
                for (BoardUserProfile member : members) {
                    if (member != null) {
                        String memberNames = "";
                        if (member.getUserAlias() != null) {
                            memberNames = member.getUserAlias();
                        } else {
                            memberNames = getMemberDisplayName(member);
                        }

                        if (!TextUtils.isEmpty(memberNames)) {
                            names.add(memberNames);
                        }
                    }
                }
            }
        }

        return names;
    }

    /**
     * Builds a white rectangle sized like the page but fitted inside ScreenSize.defaultIconSize,
     * with index 0 as the width bound and index 1 as the height bound; returns null for a null
     * page.
     */
    public static Drawable createPageDrawable(PageAssets page) {
        ShapeDrawable pDrawable = null;
        if (page == null) {
        } else {
            pDrawable = new ShapeDrawable(new RectShape());
            pDrawable.setPadding(new Rect());
            int w = (int) page.getWidth();
            int h = (int) page.getHeight();
            // Zero or negative page dimensions leave no intrinsic size set on the drawable.
            if ((h > 0) && (w > 0)) {
                // A page smaller than the bound on both axes keeps its own size, so it is never
                // enlarged.
                if ((h < ScreenSize.defaultIconSize[1])
                        && (w < ScreenSize.defaultIconSize[0])) {
                    pDrawable.setIntrinsicWidth(w);
                    pDrawable.setIntrinsicHeight(h);
                } else if (((long) h * ScreenSize.defaultIconSize[0]) > ((long) ScreenSize.defaultIconSize[1] * w)) {
                    pDrawable.setIntrinsicWidth((w * ScreenSize.defaultIconSize[1])
                            / h);
                    pDrawable.setIntrinsicHeight(ScreenSize.defaultIconSize[1]);
                } else {
                    pDrawable.setIntrinsicWidth(ScreenSize.defaultIconSize[0]);
                    pDrawable
                            .setIntrinsicHeight((h * ScreenSize.defaultIconSize[0])
                                    / w);
                }
            }

            pDrawable.getPaint().setColor(Color.WHITE);
        }
        return pDrawable;
    }

    /**
     * Uses a one-day minimum resolution with abbreviated relative words, and switches to an
     * absolute date once the time is more than a week away.
     */
    public static String getRelativeTimeString(long time) {
        CharSequence timeS = DateUtils.getRelativeDateTimeString(ApplicationDelegate.getContext(),
                time,
                DateUtils.DAY_IN_MILLIS, 7 * DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
        return timeS.toString();
    }

    /**
     * Produces the same text as getRelativeTimeString for the same time.
     */
    public static String getRelativeDateTime(long time) {
        CharSequence timeS = DateUtils.getRelativeDateTimeString(ApplicationDelegate.getContext(),
                time,
                DateUtils.DAY_IN_MILLIS, 7 * DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
        return timeS.toString();
    }

    /**
     * Any other event type, a null type, or a due-date event with no to-do item gives an empty
     * string.
     */
    public static String getFeedActionText(FeedItem item) {
        String actionText = "";
        FeedEventType type = item.getFeedType();
        if (type != null) {
            switch (type) {
                case FEED_TODO_ASSIGN: {
                    actionText = ApplicationDelegate.getFormattedString(
                            R.string.assigned_to, getFeedItemOwnerName(item));
                }
                    break;
                case FEED_TODO_COMPLETE: {
                    actionText = ApplicationDelegate.getString(R.string.completed_this_to_do);
                }
                    break;
                case FEED_TODO_REOPEN: {
                    actionText = ApplicationDelegate.getString(R.string.reopened_this_to_do);
                }
                    break;
                case FEED_TODO_DUE_DATE: {
                    // The due date is shown as relative text, with the same rules as
                    // getRelativeTimeString.
                    ResourceItem ritem = item.getTodoItem();

                    if (ritem != null) {
                        actionText = ApplicationDelegate.getFormattedString(
                                R.string.set_due_date, getRelativeTimeString(ritem.getDueDate()));
                    }
                }
                    break;
                case FEED_TODO_ATTACHMENT: {
                    actionText = ApplicationDelegate.getString(R.string.updated_this_to_do);
                }
                    break;
                case FEED_TODO_DELETE: {
                    actionText = ApplicationDelegate.getString(R.string.deleted_this_to_do);
                }
                    break;
                case FEED_TODO_UPDATE: {
                    actionText = ApplicationDelegate.getString(R.string.updated_this_to_do);
                }
                    break;
                case FEED_TODO_CREATE:
                case FEED_TODO_CREATE_WITH_RESOURCE: {
                    actionText = ApplicationDelegate.getString(R.string.created_this_to_do);
                }
                    break;
            }
        }

        return actionText;
    }

    /**
     * Joins the display names of members other than the current user, separated by commas, and
     * skips null members.
     */
    private static String joinMemberNames(List<BoardUserProfile> members) {
        String title = "";
        if (members == null) {
            title = ApplicationDelegate.getString(R.string.Group_Chat);
        } else {
            int i = 0;
            for (BoardUserProfile member : members) {
                if (member == null)
                    continue;
                String name = getMemberDisplayName(member);
                if (!member.isCurrentUser()) {
                    if (TextUtils.isEmpty(title)) {
                        title = String.format("%s", name);
                    } else {
                        title = String.format("%s, %s", title, name);
                    }
                    i++;
                }

                // i counts only the names added, so the loop stops after the fourth one: five
                // other members A to E give "A, B, C, D".
                if (i > 3) {
                    break;
                }

            }

            // A null list, or one holding only the current user, falls back to the localized
            // group-chat label.
            if (TextUtils.isEmpty(title)) {
                title = ApplicationDelegate.getString(R.string.Group_Chat);
            }

        }
        return title;
    }
}
