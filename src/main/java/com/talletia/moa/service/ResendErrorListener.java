/*
 * Handles AckManager resend failures for message stanzas. The failed XML is parsed into the
 * connection's ParseMessage, and the packet id is used to find the local database row in the
 * connection's sent-message map. When a row is found, its status is set to 3 and a MSG_SEND_FAILED
 * broadcast carries the row id as msg_id.
 */
package com.talletia.moa.service;

import android.content.Intent;

import com.talletia.moa.MOAApp;
import com.talletia.moa.util.ChatDatabaseHelper;

import org.jivesoftware.smack.AckManager;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class ResendErrorListener implements AckManager.ReSendLisener {
	private final MOAConnection connection;

	ResendErrorListener(MOAConnection connection) {
		this.connection = connection;
	}

	public void notifyResendError(String pResult) {
		System.out.println(String.format("addSendFaildLisener :%s", pResult));
		// Only payloads starting with "<message" are parsed; null or any other stanza is ignored.
		if ((pResult != null) && (pResult.startsWith("<message"))) {
			try {
				Serializer serializer = new Persister();
				// The strict flag is false, so Simple XML skips elements and attributes that
				// ParseMessage does not declare instead of failing.
				MOAConnection.ParseMessage msg = serializer.read(MOAConnection.ParseMessage.class, pResult, false);
				Integer dbId = this.connection.mMapSendMsg.get(msg.id);
				this.connection.mMapSendFaild.put(dbId, msg.id);
				this.connection.mMapSendMsg.remove(dbId);
				if (dbId != null) {
					System.out.println(String.format("addSendFaildLisener find id:%s", msg.id));
					// Recipients whose address begins with "group" are stored with session type 2;
					// all others use type 1.
					int sessionType = msg.to.startsWith("group") ? 2 : 1;
					ChatDatabaseHelper.getInstance(MOAApp.getContext()).updateMessageStatus(dbId.intValue(), 3, sessionType);
					Intent intent = new Intent("com.talletia.moazte.MSG_SEND_FAILED");
					intent.putExtra("msg_id", dbId);
					MOAApp.getMOAContext().sendBroadcast(intent);
				} else {
					System.out.println(String.format("msgid:%s not found", msg.id));
				}
			} catch (Exception e) {
				// A parse or database failure is only printed, and no broadcast is sent.
				e.printStackTrace();
			}
		}
	}
}
