/*
 * Abstract base for the message types, holding six private slots (code, data, flags, tag, payload
 * object and title) behind plain accessors and many alias accessors. The no-argument constructor
 * sets the code to 0, and the int constructor goes through setCode. Subclasses add only
 * constructors, so every message reads and writes the same slots.
 */
package com.belrazo.binder.event;

public abstract class Message2 {

    private int code;
    private Object data;
    private int flags;
    private String tag;
    /**
     * Kept apart from data: setPayload and setAgent write here, and getPayload, getSender and
     * getPayloadObject read it back, so an item set with setItem or setData is not visible through
     * them.
     */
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

    // The posters and subscribers name the same slots in several ways: the action is the code,
    // the error code the flags, the error or label text the title, the operation id or detail the tag, and
    // the item the data.

    public int getAction() {
        return this.code;
    }

    public int getType() {
        return this.code;
    }

    public int getWhat() {
        return this.code;
    }

    public int getEventType() {
        return this.code;
    }

    /**
     * Writes the code field directly instead of calling setCode, unlike the int constructor.
     */
    public void setType(int type) {
        this.code = type;
    }

    public int getErrorCode() {
        return this.flags;
    }

    public void setErrorCode(int errorCode) {
        this.flags = errorCode;
    }

    /**
     * The index shares the flags slot with the error code, so setIndex(3) followed by
     * getErrorCode() returns 3.
     */
    public void setIndex(int index) {
        this.flags = index;
    }

    public String getMessage() {
        return this.title;
    }

    public void setMessage(String message) {
        this.title = message;
    }

    public void setText(String text) {
        this.title = text;
    }

    /**
     * Detail and label both land in the tag slot read by getOperationId; whichever of setTag,
     * setDetail or setLabel runs last wins.
     */
    public void setDetail(String detail) {
        this.tag = detail;
    }

    /**
     * setMessage, setText and setErrorMessage all write the same title slot, so a later label text
     * overwrites an earlier error message.
     */
    public void setErrorMessage(String message) {
        this.title = message;
    }

    public String getOperationId() {
        return this.tag;
    }

    public void setLabel(String label) {
        this.tag = label;
    }

    public void setItem(Object item) {
        this.data = item;
    }

    public Object getObject() {
        return this.data;
    }

    /**
     * The meet object shares the data slot with setItem, setData and getObject.
     */
    public Object getMeet() {
        return this.data;
    }

    public void setMeet(Object meet) {
        this.data = meet;
    }

    public void setAgent(Object agent) {
        this.payloadObject = agent;
    }

    public Object getSender() {
        return this.payloadObject;
    }

    public Object getPayloadObject() {
        return this.payloadObject;
    }
}
