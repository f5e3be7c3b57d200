/*
 * Searches the company address book for colleagues and lists the results page by page, with a
 * shortcut panel shown while no search is active. A tap on the search button resets the result
 * list and starts a SearchTask on a new thread. That task calls the enterprise address book
 * service, turns the JSON reply into Xml_employee records through parseEmployees and posts a coded
 * Message to handler. Scrolling to the end of the list posts code 0 to the same handler, and the
 * shared pageIndex, employees and totalCount fields carry paging state between calls. Clicking a
 * person either hands the contact to MeetSelActivity or opens CompanyDetailActivity, depending on
 * the launching intent.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.adapter.CompanyContactAdapter;
import com.talletia.moa.adapter.SuggestAdapter;
import com.talletia.moa.adapter.SuggestAdapter.Department;
import com.talletia.moa.model.ContactsPhoneModel;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.contacts.DepartPersonData;
import com.talletia.moa.model.contacts.Xml_employee;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找同事
 * **/
public class CompanyActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,TextWatcher,AdapterView.OnItemClickListener{
    
    AutoCompleteTextView searchEdit;
    ListView personList;
    TextView searchFailView;
    Button searchButton;
    /**
     * Page requested by the next SearchTask; a new search sets it back to 1.
     */
    int pageIndex = 1;
    /**
     * Page count reported by the last reply whose respCode is "200", set in parseEmployees.
     */
    int totalPage;
    /**
     * Results accumulated across pages; parseEmployees appends to it, so a new search must replace
     * it first.
     */
    List<Xml_employee> employees;
    /**
     * Keyword sent to the service; SearchTask overwrites it with the suggestion text when a
     * department suggestion is active.
     */
    String searchKeyword;
    List<Department> suggestions;
    View footerView;
    
    CompanyContactAdapter personAdapter;
    
    ProgressDialog progressDialog;
    
    SuggestAdapter suggestAdapter;
    
    /**
     * Error texts loaded from R.array.ary_error in initViews.
     */
    String errorMessages[];
    
    /**
     * 搜索进行中时为 false，阻止重复发起搜索
     * */
    boolean searchEnabled = true;
    
    /**
     * Adapter position of the lowest visible row, updated on every scroll callback.
     */
    private int lastVisibleItem;
    /**
     * Number of employees held after the last parse, compared with lastVisibleItem to detect the
     * end of the list.
     */
    private int totalCount;
    private View shortcutLayout;
    private TextView myIxinIdView;
    /**
     * 主线程 Handler
     * */
    Handler handler = new CompanyListHandler(this);

    
    /**
     * Reads a JSON reply whose fields are parallel arrays, one entry per employee at the same
     * index, and appends one Xml_employee per index to employees. Only a respCode of "200" reads
     * totalPage and the arrays. Every array is read with getString(i) up to the length of the name
     * array, and JSONArray throws when an index is out of range; SearchTask catches that. Returns
     * the shared employees list itself.
     */
    private List<Xml_employee> parseEmployees(String xml) throws Exception{
        JSONObject jsonObjectall = new JSONObject(xml.toString());
        String respCode = jsonObjectall.getString("respCode");
        JSONArray array_name = null;
        JSONArray array_id = null;
        JSONArray array_depart = null;
        JSONArray array_jid = null;
        JSONArray array_mobile1 = null;
        JSONArray array_usedIxin = null;
        JSONArray array_pId = null;
        JSONArray array_userId = null;
        JSONArray array_email = null;
        JSONArray array_address = null;
        if ("200".equals(respCode)) {
            totalPage = jsonObjectall.getInt("totalPage");
            
            array_name = jsonObjectall.optJSONArray("name");
            // Both the id and the pid of each record are filled from the same pId array.
            array_id = jsonObjectall.optJSONArray("pId");
            array_depart = jsonObjectall.optJSONArray("department");
            array_jid = jsonObjectall.optJSONArray("jid");
            array_mobile1 = jsonObjectall.optJSONArray("mobilePhone1");
            array_usedIxin= jsonObjectall.optJSONArray("isUser");
            array_pId = jsonObjectall.optJSONArray("pId");
            array_userId = jsonObjectall.optJSONArray("userId");
            array_email = jsonObjectall.optJSONArray("email");
            array_address = jsonObjectall.optJSONArray("address");
        } 
        int length = array_name.length();
        for (int i = 0; i < length; i++) {
            Xml_employee em = new Xml_employee();
            em.setName(array_name.getString(i));
            em.setId(array_id.getString(i));
            em.setDepart(array_depart.getString(i));
            em.setUserJid(array_jid.getString(i));
            em.setMobile1(array_mobile1.getString(i));
            em.setUsedIxin(array_usedIxin.getString(i));
            em.setPid(array_pId.getString(i));
            em.setUserId(array_userId.getString(i));
            em.setEmail(array_email.getString(i));
            em.setAddress(array_address.getString(i));
            employees.add(em);
        }
        // Running total over all pages loaded since the last search, e.g. 20 after page one and 40
        // after page two with 20 rows each.
        totalCount = employees.size();
        return employees;
    }
    
    
    /**
     * Runs one page request off the main thread and reports to handler through Message.what: -1
     * with the parsed list in obj (null if parsing threw), 3 for a blank reply, or a code taken
     * from an all-digit reply.
     */
    class SearchTask implements Runnable{

	    private int pageNumber;
	    
		public SearchTask(int pageNumber) {
	        this.pageNumber = pageNumber;
        }

		public void run() {
			// Kept false for the whole request so onClick refuses a second search until the
			// message has been sent.
			searchEnabled = false;
			String searchType;
	        // A department search is used only when a suggestion adapter exists and holds
	        // non-blank text; otherwise a common search runs with the typed keyword.
	        if (suggestAdapter == null
	                || BaseUtil.isBlankStr(suggestAdapter.getCurrentText())) {
	            searchType = "byCommon";
	            Log.d("xx","普通搜索");
	        } else {
	            searchType = "byDepart";
	            searchKeyword = suggestAdapter.getCurrentText();
	        }
	        String xmlString;
            Message msg = new Message();
            xmlString = MOAServiceImpl.getInstance().getEnterpriseAddressBook(searchType, searchKeyword,
                    UserInfo.getInstance().getUserId(),
                    UserInfo.getInstance().getToken(), pageNumber);

            if (BaseUtil.isBlankStr(xmlString)) {
                msg.what = 3;
            } else if (xmlString.matches("^\\d+$")) {
                // The code is the last digit minus one, e.g. a reply "2" gives 1 and "13" gives 2.
                msg.what = (xmlString.charAt(xmlString.length()-1) - '0') - 1;
            } else {
                msg.what = -1;
                try {
                    msg.obj = parseEmployees(xmlString);
                } catch (Exception e) {
                    msg.obj = null;
                    e.printStackTrace();
                }
            }
            handler.sendMessage(msg);                
            searchEnabled = true;
        }

	}
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_contacts_company);
        // initViews must run first because it looks up myIxinIdView, which the last line fills
        // with the user's pid.
        initViews();
        bindScrollListener();
        myIxinIdView.setText(UserInfo.getInstance().getPid());
    }
    
    /**
     * 绑定ListView滚动事件
     * **/
    private void bindScrollListener(){
        personList.setOnScrollListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * Looks up views, wires listeners and builds the progress dialog and the footer view. The
     * dialog is not cancelable, so the back key cannot dismiss it; the footer is inflated with no
     * parent and is not added to the list here.
     */
    private void initViews(){
        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        handler.sendEmptyMessage(-2);
        searchFailView = (TextView) findViewById(R.id.tv_search_fail);
        personList = (ListView) findViewById(R.id.lv_depart_person);
        personList.setOnItemClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.str_selecting));
        progressDialog.setCancelable(false);
        
        errorMessages = getResources().getStringArray(R.array.ary_error);
        footerView = getLayoutInflater().inflate(R.layout.search_footer, null);
        shortcutLayout = findViewById(R.id.v_c_company_shortcut_linearlayout);
        myIxinIdView = (TextView) findViewById(R.id.v_c_company_myixinid_textview);
        searchEdit.addTextChangedListener(this);
    }

    /**
     * Builds a new SuggestAdapter on each call and sets it on the search box, so SearchTask reads
     * the text of the latest one when choosing between department and common search.
     */
    void showSuggestions(List<Department> suggests){
        suggestAdapter = new SuggestAdapter(this, suggests, 30,
                new CompanySuggestionSelectListener(this));
        searchEdit.setAdapter(suggestAdapter);
    }

    /**
     * With the isCheckedContact extra, the clicked employee is offered to MeetSelActivity as a
     * phone contact built from mobile1. Without that extra, the employee is copied into a
     * ContactsFriendsModel and CompanyDetailActivity is opened.
     */
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
            long arg3) {
		Log.d("xx", "idSelected:"+ ((TextView)arg1.findViewById(R.id.tv_name)).getTag());
        if (getIntent().getBooleanExtra("isCheckedContact", false)){
            Xml_employee data = personAdapter.employees.get(position);
            ContactsPhoneModel cpm = new ContactsPhoneModel(data.getMobile1(), data.getName(), data.getMobile1());
            // Nothing is sent when the employee has no mobile number or MeetSelActivity has no
            // selection handler; the user gets a toast instead.
            if (BaseUtil.isBlankStr(cpm.getPhone()) || MeetSelActivity.selectionHandler == null){
                Toast.makeText(
                        this,
                        getString(R.string.str_meet_not_add),
                        Toast.LENGTH_LONG
                ).show();
            }else{
                // selectContact returns the message code that is sent back to MeetSelActivity.
                MeetSelActivity.selectionHandler.sendEmptyMessage(MeetSelActivity.selectionHandler.selectContact(cpm));
                // Redraws the rows so the list reflects the new selection.
                personAdapter.notifyDataSetChanged();
            }
        }else{
            Xml_employee em = (Xml_employee) parent.getItemAtPosition(position);
            
            ContactsFriendsModel um = new ContactsFriendsModel();
            um.setName(em.getName());
            um.setPhone(em.getMobile1());
            um.setTel1(em.getMobile1());
            um.setHomePhone(em.getTelphone());
            um.setUsedIxin(em.getUsedIxin());
            um.setUri(em.getUserJid());
            um.setPid(em.getPid());
            um.setUserId(em.getUserId());
            um.setLongDepartment(em.getDepart());
            um.setEmailAddress(em.getEmail());
            um.setOfficeAddress(em.getAddress());
            
            Intent intent = new Intent (this, CompanyDetailActivity.class);
            boolean isFromAppList = getIntent().getBooleanExtra("isFromAppList", false);
            // isFromAppList wins when both flags are set; only one of the two extras is forwarded.
            if(isFromAppList){
                intent.putExtra("isFromAppList", true);
            }else if(getIntent().getBooleanExtra("isFromAddFriends", false)){
                intent.putExtra("isFromAddFriends", true);
            }
            
            boolean fromAddFriends = getIntent().getBooleanExtra("isFromAddFriends", false);
            
            intent.putExtra("is_ixin", em.getUsedIxin());
            intent.putExtra("jid", em.getUserJid());
            intent.putExtra("name", em.getName());
            intent.putExtra("info", um);
            intent.putExtra("fromWhere", "friendsAct");
            mContext.startActivity(intent); 
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.clean_et:
            // Clearing the text also fires afterTextChanged, which applies the same visibility
            // changes.
            searchEdit.setText("");
            shortcutLayout.setVisibility(View.VISIBLE);
            personList.setVisibility(View.GONE);
            searchFailView.setVisibility(View.GONE);
            break;
        case R.id.search_btn:
            // searchEnabled is false while a SearchTask runs, so a second tap only shows a toast.
            if (searchEnabled) {
                if (BaseUtil.isEmptyStr(searchEdit.getText())) {
                    Toast.makeText(this,
                            mContext.getString(R.string.str_input_sel_info),
                            Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    searchKeyword = searchEdit.getText().toString().trim();
                    if (ToolPackages.isNetworkAvailable(mContext)) {
                        findViewById(R.id.iv_icon).setVisibility(View.GONE);
                        progressDialog.show();
                        // A fresh list and page 1 are needed because parseEmployees appends to
                        // employees; personAdapter is dropped along with the old results.
                        employees = new ArrayList<Xml_employee>();
                        pageIndex = 1;
                        personAdapter = null;
                        new Thread(new SearchTask(pageIndex)).start();
                    } else {
                        Toast.makeText(mContext, 
                                mContext.getString(R.string.str_connect_bad),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            } else {
                Toast.makeText(this,
                        getString(R.string.alert_dialog_cancel),
                        Toast.LENGTH_SHORT).show();
            }
            // Reached only when a search was started or refused as busy. Empty input and a missing
            // network leave through break above, so the shortcut panel stays visible in those
            // cases.
            shortcutLayout.setVisibility(View.GONE);
            break;
        case R.id.v_c_company_myqrcode_relativelayout://我的二维码
            startActivity(new Intent(this,MyQRCodeActivity.class));
            break;
        case R.id.v_c_company_saoyisao_button://扫一扫
            Intent intent = new Intent(this,ScanQRCodeActivity.class);
            startActivity(intent);
            break;
        case R.id.v_c_company_contacts_button://我的通讯录
            Intent intent2 = new Intent(this, FriendsActivity.class);
            intent2.putExtra("contacts_tag", 0);
            startActivity(intent2);
            break;
        case R.id.v_c_company_public_button://公众号
            startActivity(new Intent(this,PUserSearchActivity.class));
            break;
        default:
            break;
        }
    }


    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: first visible row 12 with 9 rows visible gives position 20.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }
    
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops while the row at position totalCount is visible, one past the
        // last employee, e.g. position 20 with 20 employees loaded. It then shows the footer and
        // posts code 0 to handler.
        if (lastVisibleItem == totalCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            footerView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(0);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Emptying the search box, by typing or through the clear button, hides the results and the
     * failure text and brings back the shortcut panel.
     */
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            personList.setVisibility(View.GONE);
            searchFailView.setVisibility(View.GONE);
            shortcutLayout.setVisibility(View.VISIBLE);
        }
    }
}
