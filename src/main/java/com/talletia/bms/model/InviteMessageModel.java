package com.talletia.bms.model;

/**
 * An entry of the new-friends list: a friend request (type 1, a ContactsFriendsModel) or a group invitation (type 2, a GroupInviteModel).
 */
public class InviteMessageModel {

	private int type;
	private Object model;

	public int getType() {
		return type;
	}

	public Object getModel() {
		return model;
	}

	public InviteMessageModel(int type, Object model) {
		this.type = type;
		this.model = model;
	}

}
