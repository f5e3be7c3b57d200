/*
 * Holds a member, a role code and a name taken from UiListenerForwarder.removeMemberWithRole, and
 * replays them in the same order as removeMemberWithRole on the forwarder's current delegate.
 */
package com.belrazo.binder.board;

class ChangedDetailTask implements Runnable {

	final UiListenerForwarder owner;
	final ResourceItem entry;
	final int code;
	final String value;

	ChangedDetailTask(UiListenerForwarder ownerInstance, ResourceItem argEntry, int argCode,
			String argValue) {
		owner = ownerInstance;
		entry = argEntry;
		code = argCode;
		value = argValue;
	}

	@Override
	public void run() {
		if (owner.delegate != null)
			owner.delegate.removeMemberWithRole(entry, code, value);
	}
}
