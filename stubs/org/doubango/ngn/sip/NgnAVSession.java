package org.doubango.ngn.sip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.media.NgnProxyAudioConsumer;

/**
 * Stand-in for the SIP stack's audio/video call session. No media flows: a session keeps its id,
 * remote party, state and the key tones (DTMF) sent on it, and hanging up broadcasts the TERMINATED
 * event the engine would send. Mute and speaker go to the device's AudioManager.
 */
public class NgnAVSession {
	private static final Map<Long, NgnAVSession> sSessions = new LinkedHashMap<Long, NgnAVSession>();
	private static long sLastId;

	private final long mId;
	private final NgnSipStack mSipStack;
	private final NgnMediaType mMediaType;
	private final NgnProxyAudioConsumer mAudioConsumer = new NgnProxyAudioConsumer();
	private String mRemotePartyUri;
	private final ArrayList<Integer> mDtmfSent = new ArrayList<Integer>();

	private NgnAVSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		synchronized (sSessions) {
			mId = ++sLastId;
			sSessions.put(mId, this);
		}
		mSipStack = sipStack;
		mMediaType = mediaType;
	}

	public static NgnAVSession createOutgoingSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		return new NgnAVSession(sipStack, mediaType);
	}

	public static NgnAVSession getSession(long id) {
		synchronized (sSessions) {
			return sSessions.get(id);
		}
	}

	/** Ends every session. */
	public static boolean hangUp() {
		ArrayList<NgnAVSession> sessions;
		synchronized (sSessions) {
			sessions = new ArrayList<NgnAVSession>(sSessions.values());
			sSessions.clear();
		}
		for (NgnAVSession session : sessions) {
			session.broadcast(NgnInviteEventTypes.TERMINATED, "Call Terminated");
		}
		return true;
	}

	public long getId() {
		return mId;
	}

	public String getRemotePartyUri() {
		return mRemotePartyUri;
	}

	/** Places the call; it fails when the stack is not registered. */
	public boolean makeCall(String remoteUri) {
		if (mSipStack == null || mSipStack.getState() != NgnSipStack.STACK_STATE.STARTED) {
			return false;
		}
		mRemotePartyUri = remoteUri;
		return true;
	}

	public boolean acceptCall() {
		broadcast(NgnInviteEventTypes.CONNECTED, "Call Connected");
		return true;
	}

	public boolean sendDTMF(int digit) {
		if (digit < 0 || digit > 15) {
			return false;
		}
		mDtmfSent.add(digit);
		return true;
	}

	/** The key tones sent on this call, in order (0-9, 10 for *, 11 for #). */
	public ArrayList<Integer> getDTMFSent() {
		return mDtmfSent;
	}

	public void setMicrophoneMute(boolean mute) {
		audioManager().setMicrophoneMute(mute);
	}

	public void setSpeakerphoneOn(boolean on) {
		audioManager().setSpeakerphoneOn(on);
	}

	public NgnProxyAudioConsumer getAudioConsumer() {
		return mAudioConsumer;
	}

	private static AudioManager audioManager() {
		return (AudioManager) NgnApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
	}

	private void broadcast(NgnInviteEventTypes type, String phrase) {
		Intent intent = new Intent(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnInviteEventArgs(mId, type, mMediaType, phrase));
		NgnApplication.getContext().sendBroadcast(intent);
	}
}
