/*
 * Lets the user set a new password after typing it twice. On success it stores the phone number
 * from the "telphone" extra as the saved login id and opens LoginActivity. onClick checks the two
 * fields, then runs UpdatePasswordTask. That task shows the managed progress dialog with id 0
 * before its work and dismisses it in onPostExecute. The outcome is reported as a no-network
 * toast, a failure toast, or the move to the login screen.
 */
package com.talletia.moa.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ToolPackages;

public class SettingPwdActivity extends BaseActivity {
    /**
     * Kept so the inner task can reach the activity for toasts, strings and startActivity.
     */
    public Context activityContext;
    private EditText newPwdInput, confirmPwdInput;
    private SharedPreferences prefs;
    private String telephone; // 用户手机号码
    private final String defaultPassword = "123321";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_setting_pwd);
        activityContext = this;
        initFields();
    }

    private void initFields() {
        // Private "moaShared" preferences; saveLoginId writes the login id into them.
        prefs = this.getSharedPreferences("moaShared", Context.MODE_PRIVATE);
        telephone = getIntent().getStringExtra("telphone");
        newPwdInput = (EditText) this.findViewById(R.id.et_new_pwd);
        confirmPwdInput = (EditText) this.findViewById(R.id.et_confirm_pwd);
    }

    /**
     * Any view other than btn_back counts as submit. The checks run in order and only the first
     * failing one shows a toast: a blank field, then a new password under 6 characters after
     * trimming, then a mismatch. Example: "abc12" fails the length check, while "abcdef" against
     * "abcdeg" passes it and fails the match.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                this.finish();
            }
                break;
            default: {
                String newPassword = newPwdInput.getText().toString().trim();
                String confirmPassword = confirmPwdInput.getText().toString().trim();
                boolean canSubmit = true;
                if (BaseUtil.isBlankStr(newPassword) || BaseUtil.isBlankStr(confirmPassword)) {
                    // 密码框不能为空
                    Toast.makeText(SettingPwdActivity.this, R.string.str_update_pwd_is_null,
                            Toast.LENGTH_SHORT).show();
                    canSubmit = false;
                } else if (newPassword.length() < 6) {
                    // 当密码长度小于六位时
                    Toast.makeText(SettingPwdActivity.this, R.string.str_update_pwd_no_size,
                            Toast.LENGTH_SHORT).show();
                    canSubmit = false;
                } else if (!newPassword.equals(confirmPassword)) {
                    // 新密码和确认密码不一致
                    Toast.makeText(SettingPwdActivity.this, R.string.str_update_pwd_no_some,
                            Toast.LENGTH_SHORT).show();
                    canSubmit = false;
                }
                if (canSubmit) {
                    // Starts only when every check above has passed.
                    new UpdatePasswordTask().execute("");
                }
            }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog = new ProgressDialog(SettingPwdActivity.this);
        progressDialog.setMessage(getString(R.string.str_update_pwd_loading));
        return progressDialog;
    }

    class UpdatePasswordTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts.
            showDialog(0);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The network check runs after the work, on the UI thread; with no network the dialog
            // is dismissed and a connect-failed toast is shown whatever the result was.
            if (!ToolPackages.isNetworkAvailable(activityContext)) {
                dismissDialog(0);
                Toast.makeText(activityContext,
                        activityContext.getString(R.string.str_connect_failed), Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (success) {
                    dismissDialog(0);
                    // The login id is written before LoginActivity is started.
                    saveLoginId();
                    Intent intent = new Intent();
                    intent.setClass(SettingPwdActivity.this, LoginActivity.class);
                    activityContext.startActivity(intent);
                } else {
                    dismissDialog(0);
                    Toast.makeText(activityContext,
                            activityContext.getString(R.string.str_update_pwd_outtime),
                            Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(success);
            }
        }
    }

    public void saveLoginId() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("loginId", telephone);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

}
