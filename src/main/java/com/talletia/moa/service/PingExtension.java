package com.talletia.moa.service;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * XMPP ping (urn:xmpp:ping): the server's ping is a get with an empty ping element, the answer
 * a result with none. It is its own provider, so pings arrive as this class.
 */
public class PingExtension extends IQ implements IQProvider {

	@Override
	public String getChildElementXML() {
		return getType() == IQ.Type.RESULT ? null : "<ping xmlns=\"urn:xmpp:ping\"/>";
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		int event = parser.getEventType();
		while (!(event == XmlPullParser.END_TAG && "ping".equals(parser.getName()))) {
			event = parser.next();
		}
		return new PingExtension();
	}
}
