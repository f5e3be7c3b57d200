/*
 * Holds a user's avatar data and derives small, medium, large and original image URLs from one
 * path. The JSON constructor reads compress_url, logo_id and user_jid, then calls parseHeadPath.
 * parseHeadPath rewrites path and fills the four size paths using the head server from the
 * UserInfo singleton. An object built with the default constructor, or given a new path through
 * setPath, keeps its old size paths until parseHeadPath is called.
 */
package com.talletia.moa.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 头像信息.
 */
public class HeadInfo {

    /** 用户.*/
    private String userNo;
    /** 头像path.*/
    private String path;
    /** 状态.*/
    private int state;
    /** id.*/
    private int imgid;
    /** 小头像路径.*/
    private String path_small;
    /** 中头像路径.*/
    private String path_mid;
    /** 大头像路径.*/
    private String path_big;

    private String path_orgin;

    public HeadInfo() {
    }

    public HeadInfo(JSONObject obj) {
        // optString yields an empty string and optInt zero for a missing key, so an object without
        // compress_url gets no size paths.
        this.path = obj.optString("compress_url");
        this.imgid = obj.optInt("logo_id");
        this.userNo = obj.optString("user_jid");
        parseHeadPath();
    }

    /** 解析头像到大,中,小路径. */
    public void parseHeadPath() {
        String headServer = UserInfo.getInstance().getHeadSever();
        headServer = headServer + "/IM/";
        if (!TextUtils.isEmpty(path)) {
            // Splits at the last "-1" and rebuilds the name with -0, -1, -2 or nothing. For
            // example, "a/b-1.jpg" gives index 3, small "a/b" and end ".jpg", so path_small is
            // headServer + "a/b-0.jpg" and path_orgin is headServer + "a/b.jpg". A path without
            // "-1", or with it only at index 0, leaves every path unchanged.
            int index = path.lastIndexOf("-1");
            if (index > 0) {
                String small = path.substring(0, index);
                String end = path.substring(index + 2, path.length());
                path_small = headServer + small + "-0" + end;
                path_mid = headServer + small + "-1" + end;
                path_big = headServer + small + "-2" + end;
                path_orgin = headServer + small + end;
                // 置path
                path = addHttpHead(path);
                path_small = addHttpHead(path_small);
                path_mid = addHttpHead(path_mid);
                path_big = addHttpHead(path_big);
                path_orgin = addHttpHead(path_orgin);
            }
        }
    }

    /**
     * 添加http头.
     * 
     * @param oldPath
     *            原有路径
     * @return 统一路径
     */
    private String addHttpHead(String oldPath) {
        if (!oldPath.contains("http://")) {
            oldPath = "http://" + oldPath;
        }
        return oldPath;
    }

    /**
     * 获取用户.
     * @return UserNo
     */
    public String getUserNo() {
        return userNo;
    }

    public int getImgid() {
        return imgid;
    }

    public void setImgid(int imgid) {
        this.imgid = imgid;
    }

    /**
     * 设置用户.
     * @param userNo
     *            UserNo
     */
    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    /**
     * 获取路径.
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * 设置路径.
     * @param path
     *            path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 获取状态.
     * @return state
     */
    public int getState() {
        return state;
    }

    /**
     * 设置状态.
     * @param state
     *            state
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getPath_small() {
        return path_small;
    }

    public void setPath_small(String path_small) {
        this.path_small = path_small;
    }

    public String getPath_mid() {
        return path_mid;
    }

    public void setPath_mid(String path_mid) {
        this.path_mid = path_mid;
    }

    public String getPath_big() {
        return path_big;
    }

    public void setPath_big(String path_big) {
        this.path_big = path_big;
    }

    public String getPath_orgin() {
        return path_orgin;
    }

    public void setPath_orgin(String path_orgin) {
        this.path_orgin = path_orgin;
    }

    @Override
    public String toString() {
        return this.userNo + ":" + this.path_big;
    }

}
