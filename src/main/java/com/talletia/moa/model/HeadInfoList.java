/*
 * Keeps one process-wide map from user number to HeadInfo, created on the first getInstance call;
 * a later entry for the same user number replaces the earlier one.
 */
package com.talletia.moa.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadInfoList {
    private static final long serialVersionUID = 1L;
    private static HeadInfoList headList = null;
    private Map<String, HeadInfo> headMap = new HashMap<String, HeadInfo>();

    private HeadInfoList() {
    }

    public static HeadInfoList getInstance() {
        if (headList == null) {
            headList = new HeadInfoList();
        }
        return headList;
    }

    /**
     * Null is ignored, and the result is false even when the entry was stored.
     */
    public boolean add(HeadInfo head) {
        if (head != null) {
            headMap.put(head.getUserNo(), head);
        }
        return false;
    }

    public HeadInfo getHeadByUserJid(String userJid) {
        return headMap.get(userJid);
    }

    public boolean addAll(Collection<? extends HeadInfo> c) {
        for (HeadInfo head : c) {
            headMap.put(head.getUserNo(), head);
        }
        return true;
    }

    /**
     * Existing entries are kept, not cleared. The current user's entry, read before the loop, is
     * put back afterwards, so it wins over a list entry with the same key. A null or empty list
     * changes nothing.
     */
    public void replaceAll(List<HeadInfo> headList) {
        if (headList != null && headList.size() > 0) {
            String jid = UserInfo.getInstance().getUserjid();
            HeadInfo lastHead = headMap.get(jid);
            for (HeadInfo head : headList) {
                add(head);
            }
            if (lastHead != null) {
                add(lastHead);
            }
        }

    }
}
