package org.fenvavia.ngn.services.impl;

import org.fenvavia.ngn.services.INgnBaseService;

/** Stand-in for the SIP stack's base class of its services. */
public abstract class NgnBaseService implements INgnBaseService {
}
