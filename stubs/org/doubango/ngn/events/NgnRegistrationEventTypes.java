package org.doubango.ngn.events;

/** Stand-in for the SIP stack's registration event types. */
public enum NgnRegistrationEventTypes {
	REGISTRATION_OK, REGISTRATION_NOK, REGISTRATION_INPROGESS, UNREGISTRATION_OK, UNREGISTRATION_NOK,
	UNREGISTRATION_INPROGESS
}
