/*
 * Edits one profile field, chosen by the "TYPE" extra, in a single text box. initViews loads the
 * current value from the "moaShared" preferences under the user id plus the field name. initTitle
 * needs the box and the type to be set first; it sets the title and the keyboard type and moves
 * the cursor to the end. The signature field uses its own layout, with a 30-character limit
 * enforced in afterTextChanged. On submit, saveInfo checks phone and email formats, copies the
 * value into the UserInfo singleton and starts ModifySignatureThread behind a progress dialog.
 */
package com.talletia.moa.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;

public class SysPersonalInfoEditActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener {
	private String originalValue;
	private EditText  editText;
	private TextView contextSize;
	SharedPreferences preferences;
	/**
	 * Makes the over-length toast appear only once per screen, however many times text is cut.
	 */
	private boolean lengthWarned;
	/**
	 * Field key from the caller. Without a TYPE extra it is null: the plain box is used and no
	 * title branch matches.
	 */
	String type = null;
	
	Handler handler = new PersonalInfoEditHandler2(this);
	/**
	 * Every id builds the same progress dialog, which outside touches cannot close; it is shown
	 * while the save thread runs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dlg = new ProgressDialog(this);
		dlg.setMessage(getString(R.string.str_personal_info_edit_loading));
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_personal_info_edit);
		initViews();
		initTitle();
	}

	private void initViews() {
		type = getIntent().getStringExtra("TYPE");
		// Only the signature gets the counter view and the text watcher, so contextSize is set
		// exactly when afterTextChanged can run.
		if("sign_name".equals(type)){
			findViewById(R.id.other_linear).setVisibility(View.GONE);
			findViewById(R.id.sign_linear).setVisibility(View.VISIBLE);
			editText = (EditText) findViewById(R.id.et_signature);
			contextSize = (TextView)findViewById(R.id.context_size);
			editText.addTextChangedListener(this);
			
		}else{
			editText = (EditText) findViewById(R.id.et_text);
		}
		
		preferences = getSharedPreferences("moaShared", MODE_PRIVATE);
		// This key matches the one the profile screen reads, so both screens show the same stored
		// value.
		editText.setText(preferences.getString(UserInfo.getInstance().getUserId()+type, ""));
		
		
		findViewById(R.id.clear_content).setOnClickListener(this);
		
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

	private void initTitle() {
		TextView tv = (TextView) findViewById(R.id.info_edit_title);
		
		if("sign_name".equals(type)){
			tv.setText(getResources().getString(R.string.info_sign));
		}else if("telephone".equals(type)){
			tv.setText(getResources().getString(R.string.info_telephone));
			// The phone fields switch to the phone keypad, and email uses the email-address text
			// variation.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}else if("mobilephone".equals(type)){
			tv.setText(getResources().getString(R.string.info_phone));
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}else if("part".equals(type)){
			tv.setText(getResources().getString(R.string.info_part));
		}else if("address".equals(type)){
			tv.setText(getResources().getString(R.string.info_adress));
		}else if("email".equals(type)){
			tv.setText(getResources().getString(R.string.info_email));
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}else if("nickName".equals(type)){
			tv.setText(getResources().getString(R.string.info_nickname));
		}

		// Places the cursor after the loaded text, so typing adds to the end of it.
		Editable etable = editText.getText();
    	if (etable instanceof Spannable) {
    		Selection.setSelection((Spannable) etable, etable.length());
    	}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_sumbit:
			saveInfo();
			
			break;
		case R.id.clear_content:
			editText.setText("");
			break;
		}
	}

	/**
	 * The value is trimmed before any check, so a value of only spaces counts as empty.
	 */
	private void saveInfo() {
		String newValue = editText.getText().toString().trim();
		if(newValue.equals(originalValue)){
			Toast.makeText(this, R.string.str_personal_info_edit_hint,
					Toast.LENGTH_LONG).show();
			return;
		}
		
		if("sign_name".equals(type)){
			UserInfo.getInstance().setSignName(newValue);
		}else if("telephone".equals(type)){
			// The format check is skipped for an empty value, so clearing a phone or email field
			// is accepted. For example, "" passes and setTelephone("") runs.
			if(!BaseUtil.isLandlinePhone(newValue)&&!TextUtils.isEmpty(newValue)){
				Toast.makeText(this, R.string.info_error_telephone_formate, Toast.LENGTH_LONG).show();
				return;
			}
			UserInfo.getInstance().setTelephone(newValue);
		}else if("mobilephone".equals(type)){
			if(!BaseUtil.isMobilePhone(newValue)&&!TextUtils.isEmpty(newValue)){
				Toast.makeText(this, R.string.info_error_phone_formate, Toast.LENGTH_LONG).show();
				return;
			}
			UserInfo.getInstance().setMobilephone(newValue);
		}else if("part".equals(type)){
			UserInfo.getInstance().setDepartment(newValue);
		}else if("address".equals(type)){
			UserInfo.getInstance().setAddress(newValue);
		}else if("email".equals(type)){
			if(!BaseUtil.isEmail(newValue)&&!TextUtils.isEmpty(newValue)){
				Toast.makeText(this, R.string.info_error_email_formate, Toast.LENGTH_LONG).show();
				return;
			}
			UserInfo.getInstance().setEmail(newValue);
		}else if("nickName".equals(type)){
			UserInfo.getInstance().setNickName(newValue);
		}

		showDialog(0);
		
		// The same thread is started for every field type, given the trimmed value.
		new ModifySignatureThread(this,newValue).start();
		
	}


	/**
	 * Caps the signature at 30 characters. Deleting the excess re-enters this method with the
	 * shorter text. For example, pasting up to 35 characters removes positions 30 to 35; the
	 * nested call sees 30 and shows "30/30", and the outer call then writes "30/30" again.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		int num = 30;
		
		String content = editText.getText().toString();
		
		int contentLength = content != null?content.length():0;
		if(contentLength > 30){
			editText.getEditableText().delete(num, contentLength);
			if (!lengthWarned) {
				Toast.makeText(this, R.string.info_up_connt, Toast.LENGTH_SHORT).show();
				lengthWarned = true;
			}
		}else{
			num = contentLength;
		}
		
		contextSize.setText(num+"/30");
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
	}



	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
