/*
 * Holds the loaded meet list and message by reference, then calls onMeetsLoaded on the
 * dispatcher's listener if one is still set.
 */
package com.belrazo.binder.board;

import java.util.List;

class MeetsLoadedForwarder implements Runnable {

	final ListenerDispatcher owner;

	final List meets;
	final String message;

	MeetsLoadedForwarder(ListenerDispatcher owner, List list, String message) {
		this.owner = owner;
		this.meets = list;
		this.message = message;
	}

	public void run() {
		if (owner.listener != null) {
			owner.listener.onMeetsLoaded(meets, message);

		}
	}

}
