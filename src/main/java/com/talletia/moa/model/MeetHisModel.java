/*
 * Records a meeting with its id, host, start and end times and members. Members are kept both as a
 * list and as JSON text, and the setMembers overloads keep the two in step. The four-argument
 * constructor stamps endDate with the construction time.
 */
package com.talletia.moa.model;

import com.talletia.moa.util.BaseUtil;

import java.util.List;

public class MeetHisModel {
    private String meetId;

    private String hostId;

    private List<MeetMember> members;

    private String jsonMember;

    private long startDate;

    private long endDate;

    public MeetHisModel() {

    }

    /**
     * @param meetId
     *            会议ID
     * @param host
     *            主持人ID
     * @param startDate
     *            会议开始时间
     * @param members
     *            会议成员
     */
    public MeetHisModel(String meetId, String host, long startDate,
            List<MeetMember> members) {
        this.meetId = meetId;
        this.hostId = host;
        this.startDate = startDate;
        endDate = System.currentTimeMillis();
        this.setMembers(members);
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public List<MeetMember> getMembers() {
        return members;
    }

    /**
     * members must not be null. The JSON is built by hand: members (A,1) and (B,2) give
     * "[{"name":"A","telnum":"1"},{"name":"B","telnum":"2"}," and the last comma is then replaced
     * by "]". An empty list yields an empty string, not "[]".
     */
    public void setMembers(List<MeetMember> members) {
        final StringBuffer buf = new StringBuffer();

        if (!members.isEmpty()) {
            buf.append("[");

            for (MeetMember cm : members) {
                StringBuffer info = new StringBuffer(String.format(
                        "{\"name\":\"%1$s\",\"telnum\":\"%2$s\"}",
                        cm.getConfName(), cm.getConfTelnum()) + ",");
                buf.append(info);
            }

            // Overwriting the last character relies on the non-empty list having left a trailing
            // comma.
            buf.setCharAt(buf.length() - 1, ']');
        }

        this.jsonMember = buf.toString();
        this.members = members;
    }

    public void setMembers(String jsonMem) {
        this.jsonMember = jsonMem;
        this.members = BaseUtil.parseMeetMembers(jsonMem);
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getJsonMember() {
        return jsonMember;
    }

    /**
     * Sets the text only, so members can then differ from jsonMember; setMembers(String) updates
     * both.
     */
    public void setJsonMember(String jsonMember) {
        this.jsonMember = jsonMember;
    }
}
