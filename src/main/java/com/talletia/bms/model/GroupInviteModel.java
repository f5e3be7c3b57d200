/*
 * Holds one group invitation: the group's id and name, the inviter's jid and name, a time, and
 * accept and read flags. parseGroupInvite fills every field at once from the current row of a
 * SQLCipher cursor. The getters return the two int flags as decimal strings, while the setters
 * still take ints.
 */
package com.talletia.bms.model;

import net.sqlcipher.Cursor;

/**
 * 群组、讨论组功能，群组邀请信息Model类
 * 
 */
public class GroupInviteModel {
    private String groupid;
    private String groupname;
    private String inviteJid;
    private String inviteName;
    private int isaccept;
    private int isread;
    private long time;

    /**
     * 从数据库游标当前行读取邀请信息
     * @param cursor
     */
    public void parseGroupInvite(Cursor cursor) {
        // Each value is looked up by column name, so the row must include time, gid, gname,
        // invitejid, invitename, isaccept and isreaa; the read flag comes from the column isreaa.
        time=cursor.getLong(cursor.getColumnIndex("time"));
        groupid=cursor.getString(cursor.getColumnIndex("gid"));
        groupname=cursor.getString(cursor.getColumnIndex("gname"));
        inviteJid=cursor.getString(cursor.getColumnIndex("invitejid"));
        inviteName=cursor.getString(cursor.getColumnIndex("invitename"));
        isaccept=cursor.getInt(cursor.getColumnIndex("isaccept"));
        isread=cursor.getInt(cursor.getColumnIndex("isreaa"));
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getInviteJid() {
        return inviteJid;
    }

    public void setInviteJid(String inviteJid) {
        this.inviteJid = inviteJid;
    }

    public String getInviteName() {
        return inviteName;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    /**
     * Converts the stored int to decimal text, so 1 returns "1" and a flag never set returns "0";
     * getIsread works the same way.
     */
    public String getIsaccept() {
        return Integer.toString(isaccept);
    }

    public void setIsaccept(int isaccept) {
        this.isaccept = isaccept;
    }

    public String getIsread() {
        return Integer.toString(isread);
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

}
