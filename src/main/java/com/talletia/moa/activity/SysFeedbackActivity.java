/*
 * Sends the typed text as feedback through MOAServiceImpl.addLeaveMessageNew, with the user's
 * mobile number as contact. onClick rejects empty text, mostly-symbol text and a missing phone
 * number, each with its own toast, before starting FeedbackTask. The task shows dialog 0, a
 * ProgressDialog from onCreateDialog, while sending. It then removes the dialog and shows a
 * success or failure toast; only success clears the field and closes the screen.
 */
package com.talletia.moa.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.model.LeaveMessageBean;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;

public class SysFeedbackActivity extends BaseActivity {

	private EditText contentEdit;
	Context context = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_feedback);
		context =this;
		contentEdit = (EditText) findViewById(R.id.et_send_context);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			return;
		case R.id.btn_send:
			if (BaseUtil.isEmptyStr(contentEdit.getText())) { 
                Toast.makeText(this, R.string.str_sys_setting_feedback_null_hint, Toast.LENGTH_SHORT).show();
                return;
            }
			if(BaseUtil.isMostlySymbols(contentEdit.getText().toString())) {
				Toast.makeText(this, R.string.str_sys_setting_feedback_messy_hint, Toast.LENGTH_SHORT).show();
				return;
			}
            if (BaseUtil.isBlankStr(UserInfo.getInstance().getMobilephone()) ) { 
                Toast.makeText(this, R.string.str_sys_setting_feedback_nophone_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            // The one-element array becomes the task's params; submitFeedback does not read it.
            new FeedbackTask().execute(new String[]{""});
			
            return;
        default:
            break;
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
        ProgressDialog waitingDialog = new ProgressDialog(this);
        return waitingDialog;
        
    }
	
	/**
	 * Raw AsyncTask: doInBackground returns the Boolean from submitFeedback, which onPostExecute
	 * casts back.
	 */
	class FeedbackTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] params) {
			return submitFeedback((String[])params);
		}

		@Override
		protected void onPostExecute(Object result){
			onFeedbackResult((Boolean)result);
		}

	    protected Boolean submitFeedback(String... args){
	        LeaveMessageBean bean = new LeaveMessageBean();
	        bean.setMessageContent(contentEdit.getText().toString());
	        bean.setContact(UserInfo.getInstance().getMobilephone());
	        // Every submission carries the fixed title "fankui" and user name "my".
	        bean.setMessageTitle("fankui");
	        bean.setUserName("my");
	        return MOAServiceImpl.getInstance().addLeaveMessageNew(bean);
	    }

	    @Override
	    protected void onPreExecute() {
	        showDialog(0);
	    }
		
	    protected void onFeedbackResult(Boolean result){
            try {
				// Wrapped so that a failure while removing the dialog still lets the result toast
				// show.
				removeDialog(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
            Toast.makeText(SysFeedbackActivity.this, (result.booleanValue() ? R.string.str_sys_setting_feedback_success : R.string.str_sys_setting_feedback_failed), Toast.LENGTH_SHORT).show();
            // On failure the text stays in the field so it can be sent again.
            if(result){
                contentEdit.setText("");
                finish();
            }
	    }
	}
	
}
