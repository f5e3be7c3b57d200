/*
 * Keeps the state of one software call in a single shared instance: number, name, call id, a
 * CountTimer and an isCalling flag. startCall dials through MOAServiceImpl on a background thread,
 * and stopCall stops the timer and hangs up on another thread. Both report the end of a call to
 * the UI by sending FINISH_CALL to the stored Handler, with a string resource id in arg1. A
 * handler must therefore be supplied through getInstance(Handler) before either call is made.
 */
package com.talletia.moa.service;

import android.os.Handler;
import android.os.Message;

import com.talletia.moa.R;
import com.talletia.moa.util.CountTimer;

/**
 * 按电话进行的业务逻辑
 */
public class CallingService {
	private CountTimer cTimer = new CountTimer();
	private long callid;
	private String callTel;
	private String callName;
	static CallingService service;
	Handler handler;
	boolean isCalling;
	//软件呼叫结束
	public static final int FINISH_CALL=2;
	//软件呼叫开始
	public static final int START_CALL=0;
	

	private CallingService(){
	}

	public static CallingService getInstance() {
		if (service == null) {
			service = new CallingService();
		}
		return service;
	}

	/**
	 * Rebinds the shared instance to the given handler and gives it a new CountTimer wired to that
	 * handler. A timer obtained earlier through getcTimer is therefore no longer the one that
	 * stopCall stops.
	 */
	public static CallingService getInstance(Handler handler) {
		if (service == null) {
			service = new CallingService();
		}
		service.handler = handler;
		service.cTimer = new CountTimer();
		service.cTimer.setHandler(handler);
		return service;
	}

	/**清空呼叫对象信息*/
	public void clear() {
		// -1 marks that no call exists; startCall resets the id to 0 before dialing, and stopCall
		// passes this id to hangup.
		callid = -1;
		callTel = null;
		callName = null;
	}
	public boolean isCalling(){
		return isCalling;
	}


	public void startCall() {
		isCalling = true;
		service.setCallid(0);
		new Thread() {
			public void run() {
				int i = -1;
				// Makes up to three attempts and stops at the first START_CALL_SUCCESS, so i holds
				// the last result. For example, fail, fail, success leaves i at success and sends
				// nothing, while three failures post FINISH_CALL with the hint for the third code.
				for (int k = 0; k < 3; k++) {
					if ((i = (int) MOAServiceImpl.getInstance().makeCall(
							service.getCallTel())) == MOAServiceImpl.START_CALL_SUCCESS) {
						break;
					}
				}
				// 三次呼叫都失败时通知界面结束呼叫
				if(i!=MOAServiceImpl.START_CALL_SUCCESS ){
					isCalling = false;
				    Message msg = new Message();
				    msg.what = CallingService.FINISH_CALL;
				    msg.arg1 = getHintTxt(i);
				    handler.sendMessage(msg);
				}
			}
		}.start();

	}

	public void stopCall() {
		stopCall(R.string.str_call_end);
	}

	/**
	 * Clears the flag and stops the timer, then posts FINISH_CALL at once, without waiting for the
	 * hangup running on its own thread. The UI can therefore see the end of the call before the
	 * hangup has finished.
	 */
	public void stopCall(final int hintResId) {
		isCalling = false;
		cTimer.stop();

		new Thread() {
			public void run() {
				MOAServiceImpl.getInstance().hangup(service.getCallid());
			}
		}.start();

		Message msg = new Message();
		msg.what = CallingService.FINISH_CALL;
		msg.arg1 = hintResId;
		handler.sendMessage(msg);
	}

	/**
	 * Maps MOAServiceImpl start codes to string resources. Any other code, including
	 * START_CALL_SUCCESS, falls back to str_call_end.
	 */
	public int getHintTxt(int code) {
		int i = 0;
		switch (code) {
		case MOAServiceImpl.START_SYS_ERROR:
			i = R.string.str_call_reg_failed;
			break;
		case MOAServiceImpl.START_CALL_FAIL:
			i = R.string.str_call_call_failed;
			break;
		case MOAServiceImpl.START_CALL_TOKEN_FAIL:
			i = R.string.str_token_fail;
			break;
		case MOAServiceImpl.START_CALL_SOFT_FAIL:
			i = R.string.str_system_busy;
			break;
		default:
			i = R.string.str_call_end;
			break;
		}
		return i;
	}

	public long getCallid() {
		return callid;
	}

	public void setCallid(long callid) {
		this.callid = callid;
	}

	public String getCallTel() {
		return callTel;
	}

	public void setCallTel(String callTel) {
		this.callTel = callTel;
	}

	public String getCallName() {
		// Returns "" when no name is set, so callers never receive null.
		return callName == null ? "" : callName;
	}

	public void setCallName(String callName) {
		this.callName = callName;
	}

	public CountTimer getcTimer() {
		return cTimer;
	}

	public void setcTimer(CountTimer cTimer) {
		this.cTimer = cTimer;
	}
}
