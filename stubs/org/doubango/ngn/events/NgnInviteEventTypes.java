package org.doubango.ngn.events;

/** Stand-in for the SIP stack's call (INVITE) event types. */
public enum NgnInviteEventTypes {
	INCOMING, OUTGOING, INPROGRESS, RINGING, CONNECTED, INCALL, TERMINATED, FAILED
}
