/*
 * Packet listener that writes the XML of every packet it receives to the debug log under the "wpp"
 * tag.
 */
package com.talletia.moa.service;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

class SentPacketLogListener implements PacketListener {
	SentPacketLogListener(MOAConnection connection) {
	}

	public void processPacket(Packet packet) {
		Log.d("wpp", "xmppconnection send packet: " + packet.toXML());
	}
}
