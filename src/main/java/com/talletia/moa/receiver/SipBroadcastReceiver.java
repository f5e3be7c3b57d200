/*
 * Passes doubango NGN invite events for audio or video calls on to CallingService. Termination or
 * failure stops the call, progress records the session id, and connection restarts the call timer.
 * Events are ignored while the meeting service is started.
 */
package com.talletia.moa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.moa.R;
import com.talletia.moa.service.CallingService;
import com.talletia.moa.service.MeetService;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.media.NgnMediaType;

/**
 *
 * Broadcast receiver used to capture SIP invite events of audio/video calls
 *
 */
public class SipBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = SipBroadcastReceiver.class.getCanonicalName();

	@Override
	public void onReceive(Context context, Intent intent) {
		final NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
		// Events with a non-audio/video media type, or any event while the meeting service runs,
		// return here untouched.
		if(MeetService.getInstance().isStartMeetService() || !NgnMediaType.isAudioVideoType(args.getMediaType())){
			return ;
		}
		
		// Event types not listed below fall through the switch with no effect.
		switch (args.getEventType()) {
		
	        case TERMINATED: 
	        	{
	        		CallingService.getInstance().stopCall();
	        		break;
	        	}      	
	        	
	        case FAILED:
	        	{
	        		Log.d("xx", "sip call FAILED");
	        		// A failure uses the stopCall overload that takes the string resource
	        		// str_call_reg_failed.
	        		CallingService.getInstance().stopCall(R.string.str_call_reg_failed);
	        		break;
	        	}
	 		case INPROGRESS:
	 		{
	 			// The session id is stored when the invite is in progress, before the call
	 			// connects.
	 			CallingService.getInstance().setCallid(args.getSessionId());
	 			break;
	 		}
	 		case CONNECTED:
	 		{
	 			// The timer restarts on connect, so it counts from the moment the call connected.
	 			CallingService.getInstance().getcTimer().restart();
	 			break;
	 		}
		}
	}
}
