package org.jivesoftware.smack.packet;

/**
 * The IQ by which the server answers the client's request for acknowledged delivery: a RESULT
 * reply turns ack mode on in AckManager.
 */
public class AckPacket extends IQ {
	public static final String ELEMENT = "ack";
	public static final String NAMESPACE = "urn:xmpp:ack";

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
	}
}
