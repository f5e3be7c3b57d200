/*
 * Wraps one value, which may be a board contact, a board, a user profile, a plain string or
 * anything else, as a node for contact lists. It adds selection state, an alias, an index letter,
 * a display name and a node type. Getters such as getTitle, getAliasOrName, getEmail and getUri
 * branch on the value's runtime type and fall back to toString or null. Static helpers build
 * display names and index keys of up to two initials, turning Chinese characters into pinyin
 * initials through pinyin4j. Only type 5 nodes act as groups, with a children list made on demand.
 */
package com.belrazo.binder.contacts;

import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.CallParticipant;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactItem<T> implements Cloneable {

    /**
     * Both patterns are applied with find to one-character strings in initialsOf and
     * pinyinInitial.
     */
    private static Pattern CHINESE_PATTERN = Pattern.compile("[\u4e00-\u9fa5]+");

    private static Pattern UPPER_CASE_PATTERN = Pattern.compile("[A-Z]");

    /**
     * This format is shared by all instances; each constructor sets it to uppercase letters
     * without tones and with ü as a Unicode character, and pinyinInitial passes it to
     * PinyinHelper.
     */
    private static HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();

    private T value;

    private boolean selected;

    private String alias;

    private String indexLetter;

    private String displayName;

    private List<ContactItem<T>> children;

    /**
     * New items count as unregistered email contacts.
     */
    private BinderTypes.EmailContactStatus contactType = BinderTypes.EmailContactStatus.EMAIL_CONTACT_UNREGISTERED;

    /**
     * The default is 0; callers in this package use 4 for leaves and 5 for groups.
     */
    private int nodeType = 0;

    private List<Object> extras = new ArrayList<>();

    public ContactItem(T value) {
        setValue(value);

        PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
    }

    public ContactItem() {
        this(null);
    }

    /**
     * Falls back from full name to address to the localized Unknown string; a null contact goes
     * straight to Unknown.
     */
    static public String nameOf(com.belrazo.binder.board.ContactItem contact) {
        String title = null;

        if (contact == null) {
            title = ApplicationDelegate.getString(R.string.Unknown);
        } else {
            title = contact.getFullName();
            if (TextUtils.isEmpty(title)) {
                title = contact.getAddress();
            }
            if (TextUtils.isEmpty(title)) {
                title = ApplicationDelegate.getString(R.string.Unknown);
            }
        }

        return title;
    }

    /**
     * Same fallback chain as the contact version, with the user email in place of the address.
     */
    static public String nameOf(BoardUserProfile user) {
        String title = null;
        if (user == null) {
            title = ApplicationDelegate.getString(R.string.Unknown);
        } else {
            title = user.getFullName();
            if (TextUtils.isEmpty(title)) {
                title = user.getUserEmail();
            }
            if (TextUtils.isEmpty(title)) {
                title = ApplicationDelegate.getString(R.string.Unknown);
            }
        }
        return title;
    }

    static public String getIndexKey(BoardUserProfile user) {
        String alt = null;
        if (user != null) {
            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                alt = ContactItem.initialsOf(user.getUserEmail(), null);
            } else {
                alt = ContactItem.initialsOf(firstName, lastName);
            }
        }

        return alt;
    }

    /**
     * Here the nickname serves as the first name, and the address is the fallback.
     */
    static public String getIndexKey(com.belrazo.binder.board.ContactItem contact) {
        String alt = null;

        if (contact != null) {
            String firstName = contact.getNickname();
            String lastName = contact.getLastName();
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                alt = ContactItem.initialsOf(contact.getAddress(), null);
            } else {
                alt = ContactItem.initialsOf(firstName, lastName);
            }
        }

        return alt;
    }

    static public String getIndexKey(CallParticipant participant) {
        String alt = null;

        if (participant != null) {
            String firstName = participant.getFirstName();
            String lastName = participant.getLastName();
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                alt = ContactItem.initialsOf(participant.getEmail(), null);
            } else {
                alt = ContactItem.initialsOf(firstName, lastName);
            }
        }

        return alt;
    }

    /**
     * Builds one initial from each part. An empty part adds "#", while a part whose first
     * character is neither a Latin letter nor matched by the Chinese pattern adds nothing, so
     * ("9lives", "Lee") gives just "L".
     */
    static public String initialsOf(String name, String lastName) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            String initial = name.substring(0, 1).toUpperCase();
            if (UPPER_CASE_PATTERN.matcher(initial).find()) {
                builder.append(initial);
            } else if (CHINESE_PATTERN.matcher(initial).find()) {
                builder.append(pinyinInitial(initial));
            }
        } else {
            builder.append('#');
        }

        if (!TextUtils.isEmpty(lastName)) {
            String initial = lastName.substring(0, 1).toUpperCase();
            if (UPPER_CASE_PATTERN.matcher(initial).find()) {
                builder.append(initial);
            } else if (CHINESE_PATTERN.matcher(initial).find()) {
                builder.append(pinyinInitial(initial));
            }
        } else {
            builder.append('#');
        }

        return builder.toString();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * Chooses the title by value type: contact and user names come through nameOf, a board gives
     * its name, and anything else uses toString. A null value gives the Unknown string.
     */
    public String getTitle() {
        if (value == null) {
            return ApplicationDelegate.getString(R.string.Unknown);
        } else if (value instanceof com.belrazo.binder.board.ContactItem) {
            com.belrazo.binder.board.ContactItem contact = (com.belrazo.binder.board.ContactItem) value;
            return nameOf(contact);
        } else if (value instanceof BoardItem) {
            BoardItem board = (BoardItem) value;
            return board.getName();
        } else if (value instanceof BoardUserProfile) {
            BoardUserProfile user = (BoardUserProfile) value;
            return nameOf(user);
        } else {
            return value.toString();
        }
    }

    public URI getUri() {
        URI uri = null;
        if (value != null) {
            if (value instanceof com.belrazo.binder.board.ContactItem) {
                com.belrazo.binder.board.ContactItem contact = (com.belrazo.binder.board.ContactItem) value;
                uri = contact.getThumbnailUri();
            } else if (value instanceof BoardUserProfile) {
                BoardUserProfile user = (BoardUserProfile) value;
                uri = user.getUserProfileUri();
            }
        }
        return uri;
    }

    public boolean sameAs(ContactItem<?> contactItem) {
        if (contactItem == null) {
            return false;
        } else {
            if (this == contactItem) {
                return true;
            } else {
                String snas = getAliasOrName();
                String dnas = contactItem.getAliasOrName();

                String semail = TextUtils.isEmpty(snas) ? getEmail() : null;
                String demail = TextUtils.isEmpty(dnas) ? contactItem.getEmail() : null;

                return (semail != null && demail != null) ? TextUtils.equals(semail, demail)
                        : (snas != null && dnas != null) ? snas.toLowerCase().equals(
                                dnas.toLowerCase()) : false;
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The alias wins whenever it is set, even if empty. Otherwise this returns an identifying
     * string for the value type: address, board id, user email, or toString.
     */
    public String getAliasOrName() {
        if (alias != null) {
            return alias;
        }
        if (value == null)
            return null;

        if (value instanceof com.belrazo.binder.board.ContactItem) {
            com.belrazo.binder.board.ContactItem contact = (com.belrazo.binder.board.ContactItem) value;
            return contact.getAddress();
        } else if (value instanceof BoardItem) {
            BoardItem board = (BoardItem) value;
            return board.getBoardId();
        } else if (value instanceof BoardUserProfile) {
            BoardUserProfile user = (BoardUserProfile) value;
            return user.getUserEmail();
        }
        return value.toString();
    }

    public String getSecondaryName() {
        String secondaryName = null;
        if (value instanceof com.belrazo.binder.board.ContactItem) {
            com.belrazo.binder.board.ContactItem contact = (com.belrazo.binder.board.ContactItem) value;
            secondaryName = contact.getAvatarUrl();
        }
        return secondaryName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public String getIndexLetter() {
        return indexLetter;
    }

    public void setIndexLetter(String indexLetter) {
        this.indexLetter = indexLetter;
    }

    /**
     * Returns the uppercase first letter of the first reading of the first character, matched by
     * CHINESE_PATTERN, that pinyin4j can convert, or "#" when none can. Characters outside the
     * pattern are skipped.
     */
    public static String pinyinInitial(String text) {
        if (TextUtils.isEmpty(text)) {
            return "#";
        }

        char[] input = text.trim().toCharArray();
        String result = "#";
        try {
            for (int i = 0; i < input.length; i++) {
                if (CHINESE_PATTERN.matcher(Character.toString(input[i])).find()) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], PINYIN_FORMAT);

                    if (temp != null && temp.length != 0) {
                        // For characters with several readings, only the first reading counts.
                        result = String.valueOf(Character.toUpperCase(temp[0].charAt(0)));
                        break;
                    }
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // A letter is set just before the break, so when this exception is thrown the result
            // is still "#".
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns getName of a board contact or getUserId of a user profile, and null for any other
     * value.
     */
    public String getEmail() {
        if (value != null) {
            if (value instanceof com.belrazo.binder.board.ContactItem) {
                com.belrazo.binder.board.ContactItem contact = (com.belrazo.binder.board.ContactItem) value;
                return contact.getName();
            } else if (value instanceof BoardUserProfile) {
                BoardUserProfile user = (BoardUserProfile) value;
                return user.getUserId();
            }
        }
        return null;
    }

    @Override
    public Object clone() {
        ContactItem<T> item = null;
        try {
            @SuppressWarnings("unchecked")
            ContactItem<T> object = (ContactItem<T>) super.clone();
            item = object;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    // only group nodes (type 5) have children
    public List<ContactItem<T>> getChildren() {
        // The list is created on first request and kept, so adding to the returned list adds to
        // this group.
        if (nodeType == 5) {
            if (children == null) {
                children = new ArrayList<>();
            }
            return children;
        }
        return null;
    }

}
