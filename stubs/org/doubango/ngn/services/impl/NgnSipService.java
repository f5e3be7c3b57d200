package org.doubango.ngn.services.impl;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.sip.NgnSipStack;

/**
 * Stand-in for the SIP stack's signalling service. No SIP traffic is sent: register() and
 * unRegister() move the stack state and broadcast the registration events the engine would send,
 * so the app's call flow (register, then call) runs.
 */
public class NgnSipService extends NgnBaseService {
	private final NgnSipStack mSipStack = new NgnSipStack();

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		if (mSipStack.getState() == NgnSipStack.STACK_STATE.STARTED) {
			unRegister();
		}
		return true;
	}

	public NgnSipStack getSipStack() {
		return mSipStack;
	}

	public boolean register(Context context) {
		mSipStack.setState(NgnSipStack.STACK_STATE.STARTING);
		broadcast(NgnRegistrationEventTypes.REGISTRATION_INPROGESS, "Trying to register...");
		mSipStack.setState(NgnSipStack.STACK_STATE.STARTED);
		broadcast(NgnRegistrationEventTypes.REGISTRATION_OK, "You are now registered");
		return true;
	}

	public boolean unRegister() {
		if (mSipStack.getState() != NgnSipStack.STACK_STATE.STARTED) {
			return false;
		}
		mSipStack.setState(NgnSipStack.STACK_STATE.STOPPING);
		broadcast(NgnRegistrationEventTypes.UNREGISTRATION_INPROGESS, "Trying to unregister...");
		mSipStack.setState(NgnSipStack.STACK_STATE.STOPPED);
		broadcast(NgnRegistrationEventTypes.UNREGISTRATION_OK, "You are now unregistered");
		return true;
	}

	private static void broadcast(NgnRegistrationEventTypes type, String phrase) {
		Intent intent = new Intent(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnRegistrationEventArgs(type, phrase));
		NgnApplication.getContext().sendBroadcast(intent);
	}
}
