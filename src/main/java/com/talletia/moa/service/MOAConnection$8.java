package com.talletia.moa.service;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

class MOAConnection$8 implements PacketListener {
	MOAConnection$8(MOAConnection connection) {
	}

	/**
	 * Debug logging of outgoing packets only.
	 */
	public void processPacket(Packet packet) {
		Log.d("dana send", packet.toXML());
	}
}
