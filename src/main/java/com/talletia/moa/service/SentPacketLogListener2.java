/*
 * Packet listener that writes each received packet's XML to the debug log under the "dana send"
 * tag.
 */
package com.talletia.moa.service;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

class SentPacketLogListener2 implements PacketListener {
	SentPacketLogListener2(MOAConnection connection) {
	}

	public void processPacket(Packet packet) {
		Log.d("dana send", packet.toXML());
	}
}
