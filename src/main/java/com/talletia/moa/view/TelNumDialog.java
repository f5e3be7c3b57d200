/*
 * Dialog for typing a phone number. One listener serves both OK and Cancel and tells them apart by
 * the clicked view. Each show clears the field, and getTelNum returns the field's live text.
 */
package com.talletia.moa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.talletia.moa.R;

public class TelNumDialog extends Dialog{

	public TelNumDialog(Context context) {
		super(context, R.style.style_dialog);
		setContentView(R.layout.dlg_input_telnum);
		setCanceledOnTouchOutside(true);
	}
	
	public void setButtonListener(View.OnClickListener listener){
		findViewById(R.id.btn_dlg_ok).setOnClickListener(listener);
		findViewById(R.id.btn_dlg_cancel).setOnClickListener(listener);
	}
	
	public CharSequence getTelNum(){
		return ((EditText)findViewById(R.id.et_input_telnum)).getText();
	}
	
	@Override
	public void show() {
		super.show();
		((EditText)findViewById(R.id.et_input_telnum)).setText("");
	}
}
