/*
 * Packet extension that carries a caller-supplied XML string and emits it unchanged as its XML.
 */
package com.talletia.moa.service;

import org.jivesoftware.smack.packet.PacketExtension;

class RawXmlExtension implements PacketExtension {
	private final MOAConnection connection;
	private final String msgXml;

	RawXmlExtension(MOAConnection connection, String msgXml) {
		this.connection = connection;
		this.msgXml = msgXml;
	}

	public String getElementName() {
		return "";
	}

	public String getNamespace() {
		return "";
	}

	public String toXML() {
		return this.msgXml;
	}
}
