/*
 * Packet extension whose XML is the fixed ext fragment carrying the kickout and allow_pc_mbl_login
 * values, ignoring the connection passed to it.
 */
package com.talletia.moa.service;

import org.jivesoftware.smack.packet.PacketExtension;

class LoginKickoutExtension implements PacketExtension {
	LoginKickoutExtension(MOAConnection connection) {
	}

	public String getElementName() {
		return "";
	}

	public String getNamespace() {
		return "";
	}

	public String toXML() {
		return "<ext><kickout>mbl</kickout><allow_pc_mbl_login>0</allow_pc_mbl_login></ext>";
	}
}
