/*
 * Lets the user pick extra meeting members from one of two embedded contact lists, shown one at a
 * time in a shared container. Each list screen runs as a child activity through the local activity
 * manager, and its decor view is added to the container once and then toggled by visibility when
 * the radio group changes. The picks are held by a MemberSelectionHandler, which is kept in a
 * static field so code outside this class can reach it. That handler answers selection requests
 * with a status code and, when it gets a message, either shows a toast or refreshes the count on
 * the OK button.
 */
package com.talletia.moa.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.model.ContactsPhoneModel;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 会议成员选择Activity，用于容纳会议的预约成员列表
 */
public class MeetSelActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Replaced on every initViews, so it always points at the handler of the latest instance.
	 */
	public static MemberSelectionHandler selectionHandler;
	//会议成员选中数量显示控件
	private Button okButton;
	//显示会议成员的列表容器
	private ViewGroup contentContainer;
	private View recentView;
	private View companyView;
	//会议还可选择的最大人数
	private int maxCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_meet_sel);
		
		initViews();
		
		
		
	}
	/*初始化各个Controls*/
	private void initViews(){
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.rg_sel_type);
		okButton = (Button)findViewById(R.id.btn_checked_ok);
		contentContainer = (ViewGroup)findViewById(R.id.fl_tab_content);
		//初始化成员选择管理器
		selectionHandler = new MemberSelectionHandler();
		//会议最多6人，减去intent中传过来的已有成员数，算出最大可选数
		maxCount = 6-getIntent().getIntExtra("meet_member_count", 0);
		//radioGroup来监听RadioButton的toggle
		radioGroup.setOnCheckedChangeListener(this);
		// The label shows the selected count plus one against maxCount. With meet_member_count 2,
		// maxCount is 6-2=4, so the label starts with 1 against 4.
		okButton.setText(String.format(getString(R.string.str_contact_checked_count), selectionHandler.selectedMembers.size()+1,maxCount));
		//显示“最近联系人”列表
		recentView = getLocalActivityManager().startActivity("RecentContactActivity", new Intent(this, RecentContactActivity.class)).getDecorView();
		// The recent view is built here and cached, so switching back to its radio button reuses
		// it rather than starting the activity again.
		setCurSel(recentView);
		
	}
	/**
	 * 以点击控件的id作为结果返回并关闭
	 * @param v
	 */
	public void onClick(View v){
		// The result code is the id of the clicked view, so the caller learns which button closed
		// the screen.
		setResult(v.getId(),new Intent(this,MeetCurActivity.class));
		finish();
	}
	
	/**
	 * 改变当前显示内容
	 * @param view
	 */
	public void setCurSel(View view){
		// Every child except the given view is set GONE. If the view was not found, it is
		// appended, and a freshly added view is visible by default, so exactly that view shows.
		boolean reset = true; //是否需要把视图加入容器
		for(int i=0 ; i<contentContainer.getChildCount() ; i++){
			//若和指定的视图相同，显示
			if(contentContainer.getChildAt(i).equals(view)){
				contentContainer.getChildAt(i).setVisibility(View.VISIBLE);
				reset = false;
			}else{
				contentContainer.getChildAt(i).setVisibility(View.GONE);
			}
		}
		//若视图还不在容器中
		if(reset){
			contentContainer.addView(view);
		}
	}
		

	@Override	
	public void onCheckedChanged(RadioGroup arg0, int checkId) {
		// Each tab's view is created on first use only; later switches just change visibility
		// through setCurSel.
		switch(checkId){
		case R.id.rb_sel_rec://最近联系人
			//重新切换Activity
			if(recentView==null)
				
				recentView = getLocalActivityManager().startActivity("RecentContactActivity", new Intent(this,RecentContactActivity.class)).getDecorView();
			setCurSel(recentView);
			break;
		case R.id.rb_sel_company://公司通讯录
			if(companyView==null)
				companyView = getLocalActivityManager().startActivity("ContactSelActivity", new Intent(this,ContactSelActivity.class)).getDecorView();
			setCurSel(companyView);
			break;
		}
	}
	
	
	/**管理选中的会议成员，并处理选择结果的消息
	*   Message.what：0表示无效的Member；2表示越权的Member；其余表示选择有变化，刷新选中数量
	**/
	
	public class MemberSelectionHandler extends Handler{
		/**
		 * Keyed by phone number, so a number can be held once; toggling the same number again
		 * removes it.
		 */
		private Map<String,MeetMember> selectedMembers = new HashMap<String, MeetMember>();
		/**
		 * 切换联系人选择
		 * @param cPhoneModel 通讯录联系人
		 * @return 0表示无效的Member；1表示正常的Member；2表示越权的Member
		 */
		public int selectContact(ContactsPhoneModel cPhoneModel){
			//非法联系人
			if(BaseUtil.isBlankStr(cPhoneModel.getPhone()))
				return 0;
			//越权：没有权限2并且号码以+开头
			if(!UserInfo.getInstance().getPriviledge().contains("2")
					&& cPhoneModel.getPhone().toString().startsWith("+")){
				return 2;
			}
			//判断isSelected 还是removeContact/addContact
			if(isSelected(cPhoneModel.getPhone()))
				removeContact(cPhoneModel.getPhone());
			else
				addContact(cPhoneModel);
			// Also returns 1 when the add was refused at the limit; in that case addContact only
			// shows a toast.
			return 1;
		}
		/**切换会议成员的选择
		 * @param meetMember
		 * @return 0表示无效的Member；1表示正常的Member；2表示越权的Member
		 */
		public int toggleMember(MeetMember meetMember){
			//非法联系人：电话为空
			if(BaseUtil.isBlankStr(meetMember.getConfTelnum()))
				return 0;
			//越权操作：没有权限2，号码以+开头且不含+86
			if(!UserInfo.getInstance().getPriviledge().contains("2")
					&& meetMember.getConfTelnum().toString().startsWith("+")
					&& !meetMember.getConfTelnum().toString().contains("+86")){
				// The privilege check lets "+86" numbers through: "+8613…" passes, but "+44…"
				// returns 2 unless the user holds privilege "2".
				return 2;
			}
			//判断该号码是否已在选择列表里面
			if(selectedMembers.containsKey(meetMember.getConfTelnum())){
				selectedMembers.remove(meetMember.getConfTelnum());
				
			}
			//否则将这人加在选择列表里
			else{
				// With maxCount 4, adds succeed while size is 0, 1 or 2, so at most 3 are held and
				// the label tops out at 4 of 4.
				if(selectedMembers.size()+1 < maxCount)
					selectedMembers.put(meetMember.getConfTelnum(), meetMember);
				else
					Toast.makeText(MeetSelActivity.this, R.string.str_contact_checked_outmax_hint, Toast.LENGTH_SHORT).show();
			}
			return 1;
		}
		public void addContact(ContactsPhoneModel cPhoneModel){
			if(selectedMembers != null){
				if(selectedMembers.size()+1 <maxCount)
					selectedMembers.put(cPhoneModel.getPhone(), new MeetMember(cPhoneModel));
				else
					Toast.makeText(MeetSelActivity.this, R.string.str_contact_checked_outmax_hint, Toast.LENGTH_SHORT).show();
			}
		}
		public void removeContact(String phoneNum){
			if(selectedMembers != null){
				selectedMembers.remove(phoneNum);
			}
		}
		public boolean isSelected(String phoneNum){
			if(selectedMembers == null)
				return false;
			else return selectedMembers.containsKey(phoneNum);
		}
		/**
		 * This is the map's live values view, so later toggles show through it, and its order is
		 * not fixed.
		 */
		public Collection<MeetMember> getSelectedMembers(){
			return selectedMembers.values();
		}
		
		@Override
		public void handleMessage(Message msg) {
			// msg.what follows the status codes of selectContact and toggleMember. Any code other
			// than 0 or 2 refreshes the button label.
			switch(msg.what){
			case 2:
				Toast.makeText(MeetSelActivity.this, R.string.toast_no_auth_to_call, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(MeetSelActivity.this,R.string.str_meet_not_add, Toast.LENGTH_SHORT).show();
				break;
			//其余情况：即加进/取消联系人
			default:
				okButton.setText(String.format(getString(R.string.str_contact_checked_count), selectedMembers.size()+1, maxCount));
			}
		}
		
	}
}
