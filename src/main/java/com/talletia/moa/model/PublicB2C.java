/*
 * Wraps one org.json JSONObject and exposes its keys as typed getters and setters, and toString
 * returns the JSON text. An object built from a string, a map or nothing can therefore be edited
 * and serialised back. Getters use the opt methods, so a missing key yields a default instead of
 * an exception, and every setter prints and swallows JSONException.
 */
package com.talletia.moa.model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicB2C {
	private JSONObject obj;
	
	/**
	 * Malformed JSON is printed and replaced with an empty object, so obj is assigned in both
	 * paths and every getter then returns its default.
	 */
	public PublicB2C(String json){
		try {
			obj = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			obj = new JSONObject();
		}
	}
	
	public PublicB2C(Map<String,String> map){
		obj = new JSONObject(map);
	}
	
	public PublicB2C(){
		obj = new JSONObject();
	}
	
	/**
	 * optString with no default returns an empty string for a missing key, e.g. a fresh instance
	 * gives "" here.
	 */
	public String getOrderNum(){
		return obj.optString("orderNum");
	}
	
	public void setOrderNum(String orderNum){
		try {
			obj.put("orderNum", orderNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getMsgID(){
		return obj.optString("msgID");
	}
	
	/**
	 * Writes the same "msgID" key that getMsgID reads, despite the different capitalisation of the
	 * method name.
	 */
	public void setMSgID(String msgID){
		try {
			obj.put("msgID", msgID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getSubject(){
		return obj.optString("subject");
	}
	
	public void setSubject(String subject){
		try {
			obj.put("subject", subject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getContent(){
		return obj.optString("content");
	}
	
	public void setContent(String content){
		try {
			obj.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return obj.toString();
	}
	
	public String getPublicuser() {
		return obj.optString("publicuser","");
	}

	public void setPublicuser(String publicuser) {
		try {
			obj.put("publicuser", publicuser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isMark() {
		return obj.optBoolean("isMark", false);
	}

	public void setMark(boolean isMark) {
		try {
			obj.put("isMark", isMark);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing "type" key reads as 0.
	 */
	public int getType() {
		return obj.optInt("type");
	}

	public void setType(int type) {
		try {
			obj.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The date is stored as a long number, and a missing key reads as 0.
	 */
	public long getaDate() {
		return obj.optLong("aDate",0);
	}

	public void setaDate(long date) {
		try {
			obj.put("aDate", date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isArgee() {
		return obj.optBoolean("isArgee", false);
	}

	public void setArgee(boolean Argee) {
		try {
			obj.put("isArgee", Argee);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stored under the snake-case key "create_time", unlike the camel-case keys used elsewhere.
	 */
	public String getCreateTime() {
		return obj.optString("create_time","");
	}

	public void setCreateTime(String time) {
		try {
			obj.put("create_time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
