/*
 * Shows up to 50 recent calls, merged from the phone's call log and the app's chat database and
 * filtered by call type, with a dial pad in a sliding drawer. Dial pad keys write into
 * numberInput. While the field holds text, the call list and title are hidden and a contact search
 * list filtered by that text is shown instead. A popup picks the call type, and each choice
 * reloads the list through refreshLogs, as does any actionHangUp broadcast. The contact picker and
 * the ibtn_key_callip key both start other screens with request code 1.
 */
package com.talletia.moa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.adapter.CallLogAdapter;
import com.talletia.moa.adapter.PhoneSearchAdapter;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.CallLogComparator;
import com.talletia.moa.util.CallLogContactQuery;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallLogActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
        SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

    /**
     * Built from the broadcast prefix and this class's canonical name. Any broadcast with this
     * action makes the open activity reload its call list.
     */
    public final static String actionHangUp = ActionConstants.BroadcastActions.ACTION_PREFIX
            + CallLogActivity.class.getCanonicalName() + ".ACTION_HANUP_CALL";
    private EditText numberInput;
    private SlidingDrawer keyDrawer;
    private View titleView;
    private View selectedTypeView;
    private ListView contactSearchList;
    private CallLogAdapter callLogAdapter;
    private PhoneSearchAdapter contactSearchAdapter;
    private ListView callLogList;
    private ToneGenerator toneGenerator;
    private ImageButton callTypeFlag;
    /**
     * -1 means every type; other values are CallLog.Calls type constants, passed to both queries
     * in refreshLogs.
     */
    private int callType;
    private PopupWindow typePopup;
    /**
     * After refreshLogs this may be a subList view of the sorted list, holding at most 50 entries.
     */
    private List<CallLogModel> callLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_calllog);
        initViews();
        // Runs after initViews because the adapter is created there.
        contactSearchAdapter.loadContacts();
    }

    private void initViews() {
        View popview = View.inflate(this, R.layout.pop_call_type, null);
        callLogList = ((ListView) findViewById(R.id.lv_call_log));
        callTypeFlag = ((ImageButton) findViewById(R.id.btn_show_pop));
        contactSearchList = ((ListView) findViewById(R.id.lv_contact_search));
        titleView = findViewById(R.id.tv_call_title);
        numberInput = ((EditText) findViewById(R.id.et_tel_filter));
        keyDrawer = ((SlidingDrawer) findViewById(R.id.sd_key_grid));
        contactSearchAdapter = new PhoneSearchAdapter(this);
        // Created once, on the music stream at volume 100, and reused for every key tone.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        callLogAdapter = new CallLogAdapter(this);
        typePopup = new PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        typePopup.setOnDismissListener(new PopupDismissListener2(this));
        // -1 shows every call type
        setCallType(-1, popview.findViewById(R.id.btn_call_all));
        callLogList.setOnItemClickListener(this);
        contactSearchList.setOnItemClickListener(this);
        callLogList.setAdapter(callLogAdapter);
        contactSearchList.setAdapter(contactSearchAdapter);
        numberInput.addTextChangedListener(this);
        keyDrawer.setOnDrawerCloseListener(this);
        keyDrawer.setOnDrawerOpenListener(this);
        findViewById(R.id.ibtn_key_del).setOnLongClickListener(this);
        findViewById(R.id.ibtn_key_0).setOnLongClickListener(this);
        findViewById(R.id.ibtn_handler).performClick();
        registerReceiver(refreshReceiver, new IntentFilter(actionHangUp));
        // Loads the list once at start; the receiver registered above reloads it later.
        refreshLogs();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLogs();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // With an empty number field the screen closes. Otherwise the first press only
                // clears the field, the same as onBackPressed.
                if (BaseUtil.isEmptyStr(numberInput.getText())) {
                    finish();
                } else {
                    numberInput.setText("");
                }
                break;
            // Each type button stores its filter and reloads; for example, btn_call_miss keeps
            // only MISSED_TYPE calls.
            case R.id.btn_call_all:
                setCallType(-1, v);
                refreshLogs();
                break;
            case R.id.btn_call_out:
                setCallType(CallLog.Calls.OUTGOING_TYPE, v);
                refreshLogs();
                break;
            case R.id.btn_call_input:
                setCallType(CallLog.Calls.INCOMING_TYPE, v);
                refreshLogs();
                break;
            case R.id.btn_call_miss:
                setCallType(CallLog.Calls.MISSED_TYPE, v);
                refreshLogs();
                break;
            case R.id.btn_show_pop:
                // Opening the popup also dims the activity window to alpha 0.4.
                if (typePopup.isShowing()) {
                    typePopup.dismiss();
                } else {
                    typePopup.showAsDropDown(v, 0, 0);
                    android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.4f;
                    getWindow().setAttributes(lp);
                }
                break;
            case R.id.ibtn_key_select_person:
                Intent callIntent = new Intent(this, SelectCallFriendsActivity.class);
                // The picked friend comes back through onActivityResult, which puts the friend's
                // phone number in the field.
                startActivityForResult(callIntent, 1);
                break;
            case R.id.ibtn_key_callip:
                // Acts only when a number is typed. The name is looked up by that number in the
                // search adapter, and the field is cleared once CallSelActivity is started.
                if (!TextUtils.isEmpty(numberInput.getText())) {
                    Intent intent = new Intent(this, CallSelActivity.class);
                    intent.putExtra("flagCallTel", numberInput.getText().toString());
                    intent.putExtra("flagCallName", contactSearchAdapter.getNameByNumber(numberInput.getText().toString()));
                    startActivityForResult(intent, 1);
                    numberInput.setText("");
                }
                break;
            case R.id.ibtn_key_del:
                // Deletes the character before the cursor; at position 0 nothing is removed.
                if (numberInput.getSelectionEnd() > 0) {
                    numberInput.getText().delete(numberInput.getSelectionEnd() - 1,
                            numberInput.getSelectionEnd());
                }
                break;
            default:
                // dial pad keys carry their character in the tag
                String key = v.getTag().toString();
                numberInput.getText().insert(numberInput.getSelectionEnd(), key);
                // The 150 ms tone plays only if BaseUtil.dialKeyCodes has an entry for the key
                // text; other keys insert their text silently.
                Integer keyCode = BaseUtil.dialKeyCodes.get(key);
                if (keyCode != null) {
                    toneGenerator.startTone(keyCode, 150);
                }
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, including the programmatic clears elsewhere, and decides which list
        // is visible. Empty text shows the call log, title and type flag and hides the field
        // itself. Any text shows the field and the contact search results for that text.
        typePopup.dismiss();
        if (BaseUtil.isEmptyStr(s)) {
            numberInput.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            contactSearchList.setVisibility(View.GONE);
            callLogList.setVisibility(View.VISIBLE);
            callTypeFlag.setVisibility(View.VISIBLE);
        } else {
            numberInput.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            contactSearchList.setVisibility(View.VISIBLE);
            callLogList.setVisibility(View.GONE);
            callTypeFlag.setVisibility(View.GONE);
            contactSearchAdapter.search(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void refreshLogs() {
        // Builds a new list on each call. System call-log entries and app database entries for the
        // same callType are joined, sorted by CallLogComparator and cut down. For example, 40 plus
        // 30 entries give 70, and only the first 50 in sort order are shown.
        callLogs = new ArrayList<CallLogModel>();
        callLogs.addAll(CallLogContactQuery.queryCallLogs(mContext, callType));
        callLogs.addAll(ChatDatabaseHelper.getInstance(mContext).getCallLogs(
                callType));
        Collections.sort(callLogs, new CallLogComparator());
        if (callLogs.size() > 50) {
            callLogs = callLogs.subList(0, 50);
        }
        callLogAdapter.setCallLogs(callLogs);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Any tap on a row also closes the type popup if it is open.
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
        switch (parent.getId()) {
            case R.id.lv_call_log:
                callLogAdapter.toggleSelected(position);
                break;
            case R.id.lv_contact_search:
                contactSearchAdapter.toggleSelected(position);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_key_0:
                numberInput.getText().insert(numberInput.getSelectionEnd(), "+");
                break;
            case R.id.ibtn_key_del:
                numberInput.getText().clear();
                break;
        }
        // Returning true consumes the long press, so the key's normal click (one character, or one
        // deletion) does not also run.
        return true;
    }

    @Override
    public void onDrawerClosed() {
        findViewById(R.id.ibtn_handler).setBackgroundResource(R.drawable.bg_key_touch_handler_down);
    }

    @Override
    public void onDrawerOpened() {
        findViewById(R.id.ibtn_handler).setBackgroundResource(R.drawable.bg_key_touch_handler_up);
    }

    @Override
    public void onBackPressed() {
        if (BaseUtil.isEmptyStr(numberInput.getText())) {
            super.onBackPressed();
        } else {
            numberInput.setText("");
        }
    }

    /**
     * Shows the previously hidden type button again and hides the new one, so the popup offers
     * only the types not in use. It then stores the type, closes the popup and picks the flag
     * icon. Any unlisted value, such as -1, gets the all icon.
     */
    public void setCallType(int type, View selectedView) {
        if (selectedTypeView != null) {
            selectedTypeView.setVisibility(View.VISIBLE);
        }
        selectedView.setVisibility(View.GONE);
        selectedTypeView = selectedView;
        callType = type;
        typePopup.dismiss();
        switch (callType) {
            case CallLog.Calls.INCOMING_TYPE:
                callTypeFlag.setImageResource(R.drawable.icon_call_type_flag_input);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                callTypeFlag.setImageResource(R.drawable.icon_call_type_flag_out);
                break;
            case CallLog.Calls.MISSED_TYPE:
                callTypeFlag.setImageResource(R.drawable.icon_call_type_flag_miss);
                break;
            default:
                callTypeFlag.setImageResource(R.drawable.icon_call_type_flag_all);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked model is accepted when the request code is 1 or the result is OK.
        if (requestCode == 1 || resultCode == RESULT_OK) {
            if (data != null) {
                ContactsFriendsModel model = data.getParcelableExtra("friendsModel");
                if (model != null) {
                    String tel = model.getPhone();
                    // A missing or empty phone number shows a toast and leaves the field
                    // unchanged.
                    if (tel == null || ("").equals(tel)) {
                        Toast.makeText(this, "该用户没有电话号！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Replacing the field text triggers afterTextChanged, which switches to the
                    // contact search for this number.
                    numberInput.setText("");
                    numberInput.getText().insert(numberInput.getSelectionEnd(), tel);
                }
            }
        }
    }
}
