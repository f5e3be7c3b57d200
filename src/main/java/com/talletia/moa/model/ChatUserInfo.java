package com.talletia.moa.model;

/**
 * The chat account found for a company user: its jid and name.
 */
public class ChatUserInfo {

	private String userJid;
	private String name;

	public String getUserJid() {
		return userJid;
	}

	public String getName() {
		return name;
	}

	public ChatUserInfo(String userJid, String name) {
		this.userJid = userJid;
		this.name = name;
	}

}
