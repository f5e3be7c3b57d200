/*
 * Holds a uri and six phone numbers for one contact. Every number getter turns a null field into
 * an empty string, so callers can concatenate or compare without null checks, while getUri still
 * returns null when unset.
 */
package com.talletia.moa.model.friend;

public class FriendTel {
	private String uri;
	private String tel_home;
	private String tel0;
	private String tel1;
	private String tel2;
	private String tel3;
	private String tel_cur;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getTel_home() {
		// An empty result means the field was either never set or set to null; the getter cannot
		// tell them apart.
		return tel_home != null ? tel_home : "";
	}

	public void setTel_home(String tel_home) {
		this.tel_home = tel_home;
	}

	public String getTel0() {
		return tel0 != null ? tel0 : "";
	}

	public void setTel0(String tel0) {
		this.tel0 = tel0;
	}

	public String getTel1() {
		return tel1 != null ? tel1 : "";
	}

	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}

	public String getTel2() {
		return tel2 != null ? tel2 : "";
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public String getTel3() {
		return tel3 != null ? tel3 : "";
	}

	public void setTel3(String tel3) {
		this.tel3 = tel3;
	}

	public String getTel_cur() {
		return tel_cur != null ? tel_cur : "";
	}

	public void setTel_cur(String tel_cur) {
		this.tel_cur = tel_cur;
	}
}
