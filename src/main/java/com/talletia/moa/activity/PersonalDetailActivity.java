/*
 * Shows one contact's detail screen (name, id and large head image) and lets the user block or
 * unblock that contact. The "flag_name", "jid" and "flag_add_or_remove_btn" extras set what is
 * shown, and BaseUtil.isBlocked decides whether the block button or the unblock row is visible.
 * Both controls open the same ConfirmDialog, and isBlockAction records which one was tapped;
 * confirming shows pd and starts a background task on a new thread. The outcome comes back as a
 * broadcast to actionReceiver, which dismisses pd, swaps the controls and shows a toast. The
 * receiver is registered in initViews and unregistered in onDestroy.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.view.ConfirmDialog;

public class PersonalDetailActivity extends BaseActivity implements View.OnClickListener{
	private String contactName;
	private String jid;
	private ConfirmDialog blockDialog;
	/**
	 * True means confirming the dialog blocks the contact, false means it unblocks. Each control
	 * click sets this before showing the dialog, and btn_dlg_ok reads it.
	 */
	private boolean isBlockAction=true;
	private LinearLayout actionLayout;
	/**
	 * Shared progress dialog: blockContact and unblockContact show it, and every branch of
	 * actionReceiver dismisses it. It is cancelable, so the user can close it if no result
	 * broadcast arrives.
	 */
	ProgressDialog pd ;
	Button blockButton;
	View unblockLayout;
	private String flagAddOrRemove;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_detail_personal);
		initViews();
	}
	
	private void initViews() {
		actionLayout = (LinearLayout) findViewById(R.id.linear_vis_gone);
		// flagAddOrRemove keeps this extra; contactName gets its displayed value from "flag_name"
		// a few lines down.
		flagAddOrRemove = contactName = getIntent().getStringExtra("flag_add_or_remove_btn");
		
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.dialog_title_remove));
		pd.setCancelable(true);
		
		
		// One dialog serves both actions; onClick sets its title and message per tap, and its OK
		// and cancel buttons route back to this activity's onClick.
		blockDialog = new ConfirmDialog(this, true);
		blockDialog.setButtonsClickListener(this);

		blockButton = (Button)findViewById(R.id.btn_add_roaster); 
		unblockLayout = findViewById(R.id.linear_remove_roaster);
		
		contactName = getIntent().getStringExtra("flag_name");
		jid =  getIntent().getStringExtra("jid");
		// A missing "jid" extra stays null here until the blank check below replaces it with "".
		// The action row is hidden for "F", for the current user and
		// for the team account.
		if("F".equals(flagAddOrRemove) || (jid != null && jid.equals(UserInfo.getInstance().getUserId()))|| BaseUtil.teamName.equals(jid)){
			actionLayout.setVisibility(View.GONE);
		}else{
			actionLayout.setVisibility(View.VISIBLE);
		}
		
		// This check runs before the blank check below, so it gets the raw extra, which may be
		// null.
		if(BaseUtil.isBlocked(jid)){
			unblockLayout.setVisibility(View.VISIBLE);
			blockButton.setVisibility(View.GONE);
		}else{
			unblockLayout.setVisibility(View.GONE);
			blockButton.setVisibility(View.VISIBLE);
		}
		
		// Blank values become "" so the contains, substring and equals calls below work on a
		// non-null string.
		contactName = BaseUtil.isBlankStr(contactName) ? "" : contactName;
		jid = BaseUtil.isBlankStr(jid) ? "" : jid;
		
		TextView nameView = (TextView) findViewById(R.id.tv_detail_name);
		TextView jidView = (TextView) findViewById(R.id.tv_detail_jid);
		ImageView headerView = (ImageView) findViewById(R.id.iv_detail_header);
		
		nameView.setText(contactName);

		// Only the part before "@" is shown, e.g. "user1@host" displays "user1"; an id with no "@"
		// is shown whole.
		if(jid.contains("@"))
			jidView.setText(jid.substring(0, jid.indexOf("@")));
		else
			jidView.setText(jid);

		HeadImageLoader.displayBigHead(jid, headerView, mContext);

		// The team and customer accounts get fixed icon backgrounds, set after the head loader
		// call.
		if(BaseUtil.teamName.equals(jid)){
			headerView.setBackgroundResource(R.drawable.icon_team);
		}else if(BaseUtil.customerName.equals(jid)){
			headerView.setBackgroundResource(R.drawable.icon_shanglv);
		}
		
		// The receiver has to be live while a block or unblock thread runs, because that is how
		// the result reaches this screen.
		IntentFilter dynamic_filter = new IntentFilter(BroadcastActions.ACTION_ROSTER_CHANGED);
		dynamic_filter.addAction(BroadcastActions.ACTION_UNBLOCK_SUCCESS);
		dynamic_filter.addAction(BroadcastActions.ACTION_UNBLOCK_FAILURE);
		dynamic_filter.addAction(BroadcastActions.ACTION_BLOCK_SUCCESS);
		dynamic_filter.addAction(BroadcastActions.ACTION_BLOCK_FAILURE);
		dynamic_filter.addAction(BroadcastActions.ACTION_BLOCK_ADDED);
		registerReceiver(actionReceiver, dynamic_filter);
		
	}
	
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch checks isShowing before dismissing, so a result can arrive whether or
			// not pd is up. Success branches swap which control is visible so the screen matches
			// the new state; failure branches only show a toast.
			String action = intent.getAction();
			if(BroadcastActions.ACTION_UNBLOCK_SUCCESS.equals(action)){
				if(pd.isShowing()){
					pd.dismiss();
				}
				
				unblockLayout.setVisibility(View.GONE);
				blockButton.setVisibility(View.VISIBLE);
				
				Toast.makeText(context, getString(R.string.str_puls_block_remove_success), Toast.LENGTH_SHORT).show();
				
			}else if(BroadcastActions.ACTION_UNBLOCK_FAILURE.equals(action)){
				if(pd.isShowing()){
					pd.dismiss();
				}
				Toast.makeText(context, getString(R.string.str_puls_block_remove_failure), Toast.LENGTH_SHORT).show();
			}else if(BroadcastActions.ACTION_BLOCK_SUCCESS.equals(action)){//加入黑名单成功广播
				if(pd.isShowing()){
					pd.dismiss();
				}
				
				unblockLayout.setVisibility(View.VISIBLE);
				blockButton.setVisibility(View.GONE);
				
				
				Toast.makeText(context, getString(R.string.str_puls_block_success), Toast.LENGTH_SHORT).show();
			}else if(BroadcastActions.ACTION_BLOCK_FAILURE.equals(action)){//加入黑名单失败广播
				if(pd.isShowing()){
					pd.dismiss();
				}
				Toast.makeText(context, getString(R.string.toast_add_friend_failure), Toast.LENGTH_SHORT).show();
			}else if(BroadcastActions.ACTION_BLOCK_ADDED.equals(action)){
				if(pd.isShowing()){
					pd.dismiss();
				}
				
				unblockLayout.setVisibility(View.VISIBLE);
				blockButton.setVisibility(View.GONE);
				
				Toast.makeText(context, getString(R.string.str_puls_block_success), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			// Both this button and onBackPressed broadcast ACTION_DETAIL_CLOSED when the screen
			// closes.
			sendBroadcast(new Intent(BroadcastActions.ACTION_DETAIL_CLOSED));
			finish();
			break;
		case R.id.btn_dlg_ok:
			blockDialog.dismiss();
			// The raw "jid" extra is read again rather than the normalized field, so a missing
			// extra passes null and the helper does nothing.
			if(isBlockAction)
				blockContact(getIntent().getStringExtra("jid"));
			else
				unblockContact(getIntent().getStringExtra("jid"));
			break;
		case R.id.btn_dlg_cancel:
			blockDialog.dismiss();
			break;
		case R.id.btn_add_roaster:
			blockDialog.setTitleText(R.string.str_puls_block_roaster);
			blockDialog.setMessage(R.string.str_puls_block_roaster_message_two);
			isBlockAction = true;
			blockDialog.show();
			break;
		case R.id.btn_remove_roaster:
			blockDialog.setTitleText(R.string.str_remove_block_roaster);
			blockDialog.setMessage(R.string.str_remove_block_roaster_message);
			isBlockAction = false;
			blockDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * A null id does nothing: no progress dialog and no thread. Otherwise the result arrives later
	 * through actionReceiver.
	 */
	private void unblockContact(String userId) {
		if(userId != null){
			pd.show();
			new Thread(new RemoveBlockedUserTask(this, userId)).start();
		}
	}
	
	protected void blockContact(String userId) {
		if(userId != null){
			pd.show();
			new Thread(new AddBlockedUserTask(this, userId)).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionReceiver);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sendBroadcast(new Intent(BroadcastActions.ACTION_DETAIL_CLOSED));
	}
	
    Handler handler = new SignatureHandler(this);
}
