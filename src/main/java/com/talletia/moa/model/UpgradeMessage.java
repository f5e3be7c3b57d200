/*
 * Smack message whose XML is fixed apart from its id and recipient: an empty body plus an ext
 * element whose hint text is meant for clients too old for this message. to and packetID live in
 * this class's own fields, so the overridden setters and toXML ignore the values held by Message.
 */
package com.talletia.moa.model;

import org.jivesoftware.smack.packet.Message;

public class UpgradeMessage extends Message{

	private String to;
	private String packetID;
	public UpgradeMessage(){
		
	}
	public UpgradeMessage(String to, String packetID) {
		super();
		this.to = to;
		this.packetID = packetID;
	}
	@Override
	public void setTo(String to) {
		this.to = to;
	}
	@Override
	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	@Override
	public String toXML() {
		StringBuffer stringBuffer = new StringBuffer();
		// The values are escaped before concatenation so they stay inside their attributes.
		stringBuffer.append("<message id='" + escapeAttr(packetID) + "' to='" + escapeAttr(to) + "' >\n");
		stringBuffer.append("  <body></body>\n");
		stringBuffer.append("  <ext type='belrazo_chat' old_version_need_hint='true' hint_text='协同消息，客户端需要升级到最新版本才能加入协同，请升级客户端' xmlns='http://jabber.org/protocol/zteict_moa'>\n");
		stringBuffer.append("  </ext>\n");
		stringBuffer.append("</message>\n");
		 return stringBuffer.toString();
	}

	private static String escapeAttr(String value) {
		// A null value is returned as is, and the concatenation then writes the text "null" into
		// the attribute.
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
