package org.doubango.ngn.services.impl;

import org.doubango.ngn.services.INgnBaseService;

/** Stand-in for the SIP stack's base class of its services. */
public abstract class NgnBaseService implements INgnBaseService {
}
