package com.belrazo.binder.event;

/**
 * Base for bus messages; code is the action, other fields start null or zero until set. The no-arg
 * constructor uses code 0. Payload and data are separate slots, so setting one never fills the
 * other.
 */
public abstract class Message2 {

    private int code;
    private Object data;
    private int flags;
    private String tag;
    private Object payloadObject;
    private String title;

    public Message2() {
        this(0);
    }

    public Message2(int code) {
        this.setCode(code);
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return this.data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Object getPayload() {
        return this.payloadObject;
    }

    public void setPayload(Object payload) {
        this.payloadObject = payload;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
