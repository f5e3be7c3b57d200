/*
 * Two concrete MSRP history entries, one for file transfers and one for chat, each fixing its
 * media type and handing only the remote party to the shared base constructor.
 */
package org.doubango.ngn.model;

import org.doubango.ngn.media.NgnMediaType;

public abstract class NgnHistoryMsrpEvent extends NgnHistoryEvent{
	protected NgnHistoryMsrpEvent(NgnMediaType mediaType, String remoteParty) {
		super(mediaType, remoteParty);
	}
	
	public static class NgnHistoryFileTransferEvent extends NgnHistoryMsrpEvent{
		public NgnHistoryFileTransferEvent(String remoteParty) {
			super(NgnMediaType.FileTransfer, remoteParty);
		}
	}
	
	public static class NgnHistoryChatEvent extends NgnHistoryMsrpEvent{
		public NgnHistoryChatEvent(String remoteParty) {
			super(NgnMediaType.Chat, remoteParty);
		}
	}
}
