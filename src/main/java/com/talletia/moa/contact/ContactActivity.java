/*
 * Shows a company directory as a drill-down list of departments and people, with a keyword search
 * over the address book in a second, paged list. Department levels are read from the
 * ContactManager cache when present and always refreshed by a GetDepartInfoThread, whose reply
 * departHandler parses into ContactAdapter rows. Searches run in QueryThread; myHandler then shows
 * each page or an error, and starts the next page when the list is scrolled to its end. The
 * background threads and the handlers share fields such as departmentNum, searchkey, loadPage,
 * totalPage, count and isQuerying, with no locking.
 */
package com.talletia.moa.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.activity.BaseActivity;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.contacts.Xml_employee;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactActivity extends BaseActivity implements OnClickListener, OnScrollListener {
    public static final String TAG = "ContactActivity";
    public static final String FROM_SEARCH_RESULT = "search";
    public static final String FROM_DEPART_RESULT = "depart";

    /**
     * Negative what codes, kept apart from the positive error-code indices that myHandler's
     * default branch turns into eList messages.
     */
    private static final int SEARCH_RESULT_SUC = -1;

    private static final int SEARCH_LOAD_MORE = -2;

    // 查询结果为空
    private static final int SEARCH_RESULT_NULL = 3;

    private Button mBackBtn;
    private AutoCompleteTextView mSearchTV;
    private Button mClearBtn;
    private Button mSearchBtn;
    ListView mAllList;
    ListView mSearchResultLV;
    LinearLayout mSearchNoResultLL;

    /**
     * True while the department tree is showing; a search sets it false so that back returns to
     * the tree instead of closing the screen.
     */
    private boolean isMainView = true;
    ContactQueryAdapter mQueryAdaper;
    /**
     * Set and cleared inside QueryThread.run, and read by the search button and the load-more path
     * to refuse a second search while one is running.
     */
    boolean isQuerying = false;
    String searchkey;

    /**
     * Page count from the latest search reply, set by parseData on the worker thread.
     */
    int totalPage;
    /**
     * Next search page to request: reset to 1 for a new search and raised by one after each page
     * is shown.
     */
    int loadPage = 1;
    View moreView;
    TextView errorTV;

    ProgressDialog dlg;
    /**
     * Index of the last visible search row (the footer row included), kept by onScroll for
     * onScrollStateChanged.
     */
    private int lastItem;
    /**
     * Number of rows parsed from the latest search page, or 0 when respCode was not "200".
     */
    private int count;

    NavigationBar naviBar;

    /**
     * Key of the department whose children are showing; "-1" is the root, and departHandler drops
     * replies for any other key.
     */
    String departmentNum = "";

    ProgressDialog getDepartDlg;

    ContactAdapter mAdapter;

    /**
     * Rows now in mAllList, shared with the click listener, which reads the clicked row from it by
     * position.
     */
    List<ContactInfo> contactInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact);
        mContext = this;
        // Set before initViews so that its first load fetches the root department.
        departmentNum = "-1";
        findViews();
        initViews();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back either closes the screen or, after a search, restores the department list;
                // onBackPressed does the same.
                if (isMainView) {
                    finish();
                } else {
                    isMainView = true;
                    backToMainView();
                }
                break;
            case R.id.clean_et:
                mSearchTV.setText("");
                break;
            case R.id.search_btn:// 查询按钮
                // Checks, in order: no search running, non-empty input, network available; each
                // failure shows a toast and starts nothing.
                if (!isQuerying) {
                    if (BaseUtil.isEmptyStr(mSearchTV.getText())) {
                        Toast.makeText(ContactActivity.this,
                                mContext.getString(R.string.str_input_sel_info), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    searchkey = mSearchTV.getText().toString().trim();
                    if (!ToolPackages.isNetworkAvailable(mContext)) {
                        Toast.makeText(mContext, mContext.getString(R.string.str_connect_bad),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    dlg.show();
                    // A new search always starts again at page 1; myHandler raises loadPage after
                    // each page it shows.
                    loadPage = 1;
                    new Thread(new QueryThread(loadPage)).start();
                } else {
                    Toast.makeText(mContext, getString(R.string.searching), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    private void backToMainView() {
        mSearchTV.setText("");
        mAllList.setVisibility(View.VISIBLE);
        mSearchNoResultLL.setVisibility(View.GONE);
        mSearchResultLV.setVisibility(View.GONE);
    }

    private void findViews() {
        mBackBtn = (Button) findViewById(R.id.btn_back);
        mSearchTV = (AutoCompleteTextView) findViewById(R.id.search_edit);
        mClearBtn = (Button) findViewById(R.id.clean_et);
        mSearchBtn = (Button) findViewById(R.id.search_btn);
        naviBar = (NavigationBar) findViewById(R.id.navibar);
        mAllList = (ListView) findViewById(R.id.all_list);
        mSearchResultLV = (ListView) findViewById(R.id.search_list);
        mSearchNoResultLL =   (LinearLayout) findViewById(R.id.lv_search_fail);
        errorTV = (TextView) findViewById(R.id.tv_search_fail);
        moreView = getLayoutInflater().inflate(R.layout.search_footer, null);
    }

    /**
     * Error texts from R.array.ary_error, indexed by the error code that QueryThread derives from
     * an all-digit reply.
     */
    String[] eList;

    private void initViews() {

        mBackBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mClearBtn.setOnClickListener(this);
        // The scroll listener only watches the search list, since only search results are paged.
        mSearchResultLV.setOnScrollListener(this);
        Resources res = getResources();
        eList = res.getStringArray(R.array.ary_error);

        // A search hit is copied into a ContactsFriendsModel, and both objects become the current
        // selection in the ContactManager singleton before ContactDetailActivity starts with the
        // ids in extras.
        mSearchResultLV.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Xml_employee xm = mQueryAdaper.getItem(position);

                ContactsFriendsModel info = new ContactsFriendsModel();
                info.setName(xm.getName());
                info.setPhone(xm.getTelphone());
                info.setTel1(xm.getMobile1());
                info.setTel2(xm.getMobile2());
                info.setUsedIxin(xm.getUsedIxin());
                info.setUri(xm.getUserJid());
                info.setPid(xm.getPid());
                info.setUserId(xm.getUserId());
                info.setDepartMent(xm.getDepart());
                info.setEmailAddress(xm.getEmail());
                info.setOfficeAddress(xm.getAddress());
                ContactManager.getInstance().setSelectContact(info);
                ContactManager.getInstance().setSelectEm(xm);
                Intent intent = new Intent();
                intent.setClass(mContext, ContactDetailActivity.class);
                // The isFromAppList flag is passed on only when this screen itself got it as true.
                if (ContactActivity.this.getIntent().getBooleanExtra("isFromAppList", false)) {
                    intent.putExtra("isFromAppList", true);
                }
                intent.putExtra("is_ixin", xm.getUsedIxin());
                intent.putExtra("jid", xm.getUserJid());
                intent.putExtra("name", xm.getName());
                intent.putExtra("fromWhere",FROM_SEARCH_RESULT);
                mContext.startActivity(intent);
            }

        });

        mAdapter = new ContactAdapter(mContext);

        mAllList.setAdapter(mAdapter);
        mAllList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row of type "1" is a department and drills one level down; any other type
                // opens the detail screen for that id.
                ContactInfo info = contactInfos.get(position);
                if (info.getType().equals("1")) {
                    showSubList(info);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ContactDetailActivity.class);
                    intent.putExtra("ssuserid", info.getId());
                    intent.putExtra("name", info.getName());
                    intent.putExtra("fromWhere", FROM_DEPART_RESULT);
                    mContext.startActivity(intent);
                }
            }

        });

        dlg = new ProgressDialog(this);
        dlg.setMessage(getString(R.string.str_selecting));
        dlg.setCancelable(false);

        getDepartDlg = new ProgressDialog(this);
        getDepartDlg.setMessage(getString(R.string.str_loading));
        getDepartDlg.setCancelable(false);

        // Tapping a breadcrumb makes its key the current department and reloads that level.
        naviBar.setOnNaviClickListener(new NavigationBar.OnNaviClickListener() {

            @Override
            public void onNaviClickListener(NavibarItemInfo info, int position) {
                departmentNum = info.key;
                backToSubList();
            }

        });

        // The dialog is shown before the load; departHandler or the cached path in
        // showSubDepaertList dismisses it.
        getDepartDlg.show();
        showSubDepaertList();
    }

    /**
     * Reloads departmentNum after it was changed from the navigation bar; the dialog is shown
     * first because showSubDepaertList may only fetch in the background.
     */
    final void backToSubList() {
        getDepartDlg.show();
        showSubDepaertList();
    }

    /**
     * Drills into a department: makes it current, adds it to the navigation bar as a breadcrumb,
     * then loads its children.
     */
    final void showSubList(ContactInfo info) {
        departmentNum = info.getId();
        getDepartDlg.show();

        NavibarItemInfo nxi = new NavibarItemInfo();
        nxi.key = info.getId();
        nxi.value = info.getName();
        naviBar.addNaviItem(nxi);
        showSubDepaertList();
    }

    /**
     * With nothing cached it only fetches, and departHandler fills the list. With a cached list it
     * shows it at once, dismisses the dialog and still fetches, so the reply replaces the cached
     * rows.
     */
    private void showSubDepaertList() {
        contactInfos = ContactManager.getInstance().getContacts(departmentNum);
        if (contactInfos == null || contactInfos.size() == 0) {
            new Thread(new GetDepartInfoThread(departmentNum)).start();
        } else {
            mAdapter.removeAllInfos();
            mAdapter.addInfos(contactInfos);
            mAdapter.notifyDataSetChanged();
            mSearchNoResultLL.setVisibility(View.GONE);
            mSearchResultLV.setVisibility(View.GONE);
            mAllList.setVisibility(View.VISIBLE);
            if (getDepartDlg != null && getDepartDlg.isShowing()) {
                getDepartDlg.dismiss();
            }
            new Thread(new GetDepartInfoThread(departmentNum)).start();
        }
    }

    /**
     * Handles department replies on the main thread. Replies for a department other than the
     * current one are ignored; every other branch ends by dismissing the loading dialog.
     */
    Handler departHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A stale reply is dropped with no UI change, so a quick drill-down followed by a
            // breadcrumb tap cannot show the wrong level.
            if (!departmentNum.equals(msg.getData().getString("departNo"))) {
                return;
            }
            switch (msg.what) {
                case SEARCH_RESULT_SUC:
                    String s = (String) msg.obj;
                    try {
                        JSONObject outerJson = new JSONObject(s);
                        // A "result" of "1" is the server's failure reply: its "message" is shown
                        // when non-blank, otherwise a generic failure text.
                        if (outerJson.optString("result") != null
                                && outerJson.optString("result").equals("1")) {
                            mSearchNoResultLL.setVisibility(View.VISIBLE);
                            if (outerJson.optString("message") != null
                                    && outerJson.optString("message").trim().length() != 0) {
                                errorTV.setText(outerJson.optString("message"));
                            } else {
                                errorTV.setText(R.string.str_contact_failed);
                            }
                            mSearchResultLV.setVisibility(View.GONE);
                            mAllList.setVisibility(View.GONE);

                            if (getDepartDlg != null && getDepartDlg.isShowing()) {
                                getDepartDlg.dismiss();
                            }
                            return;
                        }
                        // Each entry needs "id", "name", "type" and "department"; a missing key
                        // throws, and the catch below shows the failure view.
                        JSONArray inList = outerJson.optJSONArray("contactInfos");
                        if (inList != null && inList.length() != 0) {
                            contactInfos = new ArrayList<ContactInfo>();
                            for (int i = 0; i < inList.length(); i++) {
                                JSONObject inJson = inList.getJSONObject(i);

                                ContactInfo info = new ContactInfo();
                                info.setId(inJson.getString("id"));
                                info.setName(inJson.getString("name"));
                                info.setType(inJson.getString("type"));
                                info.setDepartment(inJson.getString("department"));
                                contactInfos.add(info);
                            }

                            // The cache keeps this same list object, so the root removal just
                            // below also changes the cached "-1" entry.
                            ContactManager.getInstance().putContacts(departmentNum, contactInfos);

                            // 根通讯录：首项作为导航栏根节点
                            if (departmentNum.equals("-1")) {
                                // At the root the first entry is the top node itself; it moves
                                // from the list to the navigation bar, so the list shows only its
                                // children.
                                ContactInfo info = contactInfos.get(0);
                                contactInfos.remove(0);
                                NavibarItemInfo nxi = new NavibarItemInfo();
                                nxi.key = info.getId();
                                nxi.value = info.getName();
                                naviBar.addNaviItem(nxi);
                            }

                            mAdapter.removeAllInfos();
                            mAdapter.addInfos(contactInfos);
                            mAdapter.notifyDataSetChanged();

                            mAllList.setVisibility(View.VISIBLE);
                            mSearchNoResultLL.setVisibility(View.GONE);
                            mSearchResultLV.setVisibility(View.GONE);
                            if (getDepartDlg != null && getDepartDlg.isShowing()) {
                                getDepartDlg.dismiss();
                            }

                        } else {
                            mSearchResultLV.setVisibility(View.GONE);
                            mAllList.setVisibility(View.GONE);
                            errorTV.setText(R.string.str_no_subdepart_info);
                            mSearchNoResultLL.setVisibility(View.VISIBLE);
                            if (getDepartDlg != null && getDepartDlg.isShowing()) {
                                getDepartDlg.dismiss();
                            }
                            return;
                        }
                    } catch (Exception e) {
                        mSearchNoResultLL.setVisibility(View.VISIBLE);
                        errorTV.setText(R.string.str_contact_failed);
                        mSearchResultLV.setVisibility(View.GONE);
                        mAllList.setVisibility(View.GONE);
                        if (getDepartDlg != null && getDepartDlg.isShowing()) {
                            getDepartDlg.dismiss();
                        }
                    }
                    break;
                // A blank reply shows the failure view; the shared dismissal below then closes the
                // dialog.
                case SEARCH_RESULT_NULL:
                    mSearchNoResultLL.setVisibility(View.VISIBLE);
                    errorTV.setText(R.string.str_contact_failed);
                    mSearchResultLV.setVisibility(View.GONE);
                    mAllList.setVisibility(View.GONE);
                    break;
                default:
                    if (getDepartDlg != null && getDepartDlg.isShowing()) {
                        getDepartDlg.dismiss();
                    }
                    break;
            }
            // Runs after every branch that breaks rather than returns, so the dialog never stays
            // up after a reply for the current department.
            if (getDepartDlg != null && getDepartDlg.isShowing()) {
                getDepartDlg.dismiss();
            }
        };
    };

    class QueryThread implements Runnable {

        private int pageNum;

        public QueryThread(int pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public void run() {
            // Set here on the worker thread, so the back button leaves search mode even before
            // results arrive.
            isMainView = false;
            isQuerying = true;
            String resultJson = null;
            Message msg = new Message();
            // Searches by keyword for the current user and token, asking for the given page; the
            // call blocks this thread.
            resultJson = MOAServiceImpl.getInstance().getEnterpriseAddressBook("byCommon",
                    searchkey, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(),
                    pageNum);

            if (BaseUtil.isBlankStr(resultJson)) {
                msg.what = SEARCH_RESULT_NULL;
            } else {
                // An all-digit reply is an error code. Its last digit minus '1' indexes eList, so
                // "3" gives 2; a last digit of '1' gives 0.
                if (resultJson.matches("^\\d+$")) {
                    msg.what = resultJson.charAt(resultJson.length() - 1) - '1';
                } else {
                    msg.what = SEARCH_RESULT_SUC;
                    try {
                        // parseData also sets totalPage and count; a parse failure posts a null
                        // obj, which myHandler skips.
                        msg.obj = parseData(resultJson);
                    } catch (Exception e) {
                        msg.obj = null;
                        e.printStackTrace();
                    }
                }
            }
            // isQuerying is cleared only after the message is posted, so a load-more handled in
            // between still sees a search in progress.
            myHandler.sendMessage(msg);
            isQuerying = false;
        }

    }

    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message first closes the search dialog, including the load-more message, which
            // never showed it.
            dlg.dismiss();
            final Message message = msg;
            switch (message.what) {
                case SEARCH_LOAD_MORE:
                    if (!isQuerying) {
                        if (!ToolPackages.isNetworkAvailable(mContext)) {
                            Toast.makeText(mContext, mContext.getString(R.string.str_connect_bad),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The footer is removed and re-added only while further pages remain.
                        // Example: totalPage 3 and loadPage 3 fetches page 3 with no footer.
                        mSearchResultLV.removeFooterView(moreView);
                        if (loadPage <= totalPage) {
                            new Thread(new QueryThread(loadPage)).start();
                            if (moreView != null && loadPage != totalPage) {
                                mSearchResultLV.addFooterView(moreView);
                            }
                        }
                    }
                    break;
                case SEARCH_RESULT_SUC:
                    mSearchResultLV.removeFooterView(moreView);
                    // A null obj comes from a failed parse or a respCode other than "200"; nothing
                    // changes on screen.
                    if (message.obj == null || BaseUtil.isBlankStr(message.obj.toString())) {
                        break;
                    } else {
                        try {
                            List<Xml_employee> xlist = (List<Xml_employee>) message.obj;

                            // The footer stays while more pages exist. Example: totalPage 3 and
                            // loadPage 1 adds it, then loadPage becomes 2 for the next request.
                            if (loadPage != totalPage && totalPage != 1) {
                                mSearchResultLV.addFooterView(moreView);
                            }

                            loadPage++;
                            if (xlist == null || xlist.size() == 0) {
                                return;
                            }

                            // The adapter is made on the first page shown; later pages and later
                            // searches go through refreshAdapter with the current keyword.
                            if (mQueryAdaper == null) {
                                mQueryAdaper = new ContactQueryAdapter(mContext, xlist, searchkey);
                                mSearchResultLV.setAdapter(mQueryAdaper);
                            } else {
                                mQueryAdaper.refreshAdapter(xlist, searchkey);
                            }

                            moreView.setVisibility(View.GONE);
                            mSearchResultLV.setVisibility(View.VISIBLE);
                            mSearchNoResultLL.setVisibility(View.GONE);
                            mAllList.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    // Only error codes from 1 to eList.length - 1 show a message and the failure
                    // view; other values change nothing.
                    if (message.what > 0 && message.what < eList.length) {
                        Toast.makeText(mContext, eList[message.what], Toast.LENGTH_SHORT).show();
                        mSearchResultLV.setVisibility(View.GONE);
                        mAllList.setVisibility(View.GONE);
                        mSearchNoResultLL.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    };

    /**
     * The reply holds parallel arrays, one per field, all indexed by row; "name" sets the row
     * count. A missing or shorter array throws, which QueryThread catches as a null result. A
     * respCode other than "200" returns null and sets count to 0.
     */
    private List<Xml_employee> parseData(String result) throws Exception {
        List<Xml_employee> olist = null;
        JSONObject object = null;
        object = new JSONObject(result.toString());
        String code = object.getString("respCode");
        if ("200".equals(code)) {
            totalPage = object.getInt("totalPage");
            JSONArray heads = object.optJSONArray("headLogo");
            JSONArray names = object.optJSONArray("name");
            JSONArray pids = object.optJSONArray("pId");
            JSONArray userIds = object.optJSONArray("userId");
            JSONArray jids = object.optJSONArray("jid");
            JSONArray mobile1s = object.optJSONArray("mobilePhone1");
            JSONArray mobile2s = object.optJSONArray("mobilePhone2");
            JSONArray telphones = object.optJSONArray("telephone");
            JSONArray departs = object.optJSONArray("department");
            JSONArray address = object.optJSONArray("address");
            JSONArray emails = object.optJSONArray("email");
            JSONArray usedIxin = object.optJSONArray("isUser");

            olist = new ArrayList<Xml_employee>();
            Xml_employee employee;
            for (int i = 0, len = names.length(); i < len; i++) {
                employee = new Xml_employee();
                employee.setHead(heads.getString(i));
                employee.setName(names.getString(i));
                employee.setId(userIds.getString(i));
                employee.setPid(pids.getString(i));
                employee.setUserJid(jids.getString(i));
                employee.setMobile1(mobile1s.getString(i));
                employee.setMobile2(mobile2s.getString(i));
                employee.setTelphone(telphones.getString(i));
                employee.setDepart(departs.getString(i));
                employee.setAddress(address.getString(i));
                employee.setEmail(emails.getString(i));
                employee.setUsedIxin(usedIxin.getString(i));
                olist.add(employee);
            }
            count = olist.size();
        } else {
            count = 0;
        }
        return olist;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Stores the index of the last visible row. Example: first visible 5 and 6 visible gives
        // 10.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Asks for the next page when the list comes to rest with lastItem equal to count.
        // Example: a 10-row page plus its footer ends at index 10, which matches count 10.
        if (lastItem == count && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            moreView.setVisibility(View.VISIBLE);
            myHandler.sendEmptyMessage(SEARCH_LOAD_MORE);
        }
    }

    /**
     * Fetches one department's children and posts the raw reply. A blank reply becomes
     * SEARCH_RESULT_NULL; anything else goes as SEARCH_RESULT_SUC with the string in obj.
     */
    private class GetDepartInfoThread implements Runnable {

        private String departNo;

        public GetDepartInfoThread(String departNo) {
            this.departNo = departNo;
        }

        @Override
        public void run() {
            Message msg = new Message();
            // The requested key travels in the message so departHandler can drop replies that no
            // longer match departmentNum.
            msg.getData().putString("departNo", departNo);
            // Blocks this worker thread on the service call for the department's children.
            String result = MOAServiceImpl.getInstance().getEnterpriseDepartment(departNo,
                    UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), 0);

            if (BaseUtil.isBlankStr(result)) {
                msg.what = SEARCH_RESULT_NULL;
            } else {
                msg.what = SEARCH_RESULT_SUC;
                msg.obj = result;
            }
            departHandler.sendMessage(msg);
        }

    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button: leave search mode first, close the screen only from the
        // department list.
        if (isMainView) {
            finish();
        } else {
            isMainView = true;
            backToMainView();
        }
    }

}
