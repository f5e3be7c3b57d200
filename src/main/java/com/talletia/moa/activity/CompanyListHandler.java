/*
 * Drives the paged company contact search. Each message first closes the progress dialog, then
 * msg.what selects the step. 0 requests the next page on a new SearchTask thread when search is
 * enabled and the network is up. -1 adds a loaded page to the list adapter and advances pageIndex.
 * -2 shows department suggestions from DepartDao. Positive codes within errorMessages show that
 * error text in place of the list.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.adapter.CompanyContactAdapter;
import com.talletia.moa.dao.DepartDao;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.List;

class CompanyListHandler extends Handler {
    final CompanyActivity activity;
	CompanyListHandler(CompanyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// This is dismissed first for every code, including codes the switch ignores.
		activity.progressDialog.dismiss();
		switch (msg.what) {
		case 0: // load the next page
			if(activity.searchEnabled){
				if(!ToolPackages.isNetworkAvailable(activity.mContext)) {
					Toast.makeText(activity.mContext, activity.mContext.getString(R.string.str_connect_bad), 
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The footer is removed before the next page is requested and added again only
				// when another page follows.
				activity.personList.removeFooterView(activity.footerView);
				// Example: with totalPage 3 and pageIndex 3, the last page is requested and no
				// footer is added. At pageIndex 4, nothing is requested.
				if (activity.pageIndex <= activity.totalPage) {
					// load one page line
					new Thread(activity.new SearchTask(
							activity.pageIndex)).start();
					// if not last page, add pull up view at bottom of listView
					if (activity.footerView != null
							&& activity.pageIndex != activity.totalPage) {
						activity.personList.addFooterView(activity.footerView);
					}
				}
			}
			break;
		case -1: // a page of people has been loaded
			activity.personList.removeFooterView(activity.footerView);
			// A null obj, or one whose text is blank, ends this step after the footer is removed;
			// pageIndex is not advanced.
			if(msg.obj == null || BaseUtil.isBlankStr(msg.obj.toString())) {
				break;
			}
			List infos;
			try {
				// get some lines
				infos = (List) msg.obj;
				// not last page and more than one page, show footer view
				if (activity.pageIndex != activity.totalPage && activity.totalPage != 1) {
					activity.personList.addFooterView(activity.footerView);
				}
				// next page
				activity.pageIndex++;
				// show the content
				if(infos != null && infos.size() != 0) {
					// The first page creates the adapter with the search keyword and the intent's
					// isCheckedContact flag; later pages go through updateData.
					if(activity.personAdapter == null) {
						activity.personAdapter = new CompanyContactAdapter(activity.mContext, infos,
								activity.searchKeyword, activity.getIntent().getBooleanExtra("isCheckedContact", false));
						activity.personList.setAdapter(activity.personAdapter);
					}else {
						activity.personAdapter.updateData(infos, activity.searchKeyword);
					}
					activity.footerView.setVisibility(View.GONE);
					activity.personList.setVisibility(View.VISIBLE);
					activity.searchFailView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case -2: // department suggestions are ready
			activity.suggestions = new ArrayList<>();
			activity.suggestions = DepartDao.getDepartList();
			if(activity.suggestions != null && activity.suggestions.size() > 0) {
				activity.showSuggestions(activity.suggestions);
			}
			break;
		default:
			// Only codes from 1 to errorMessages.length - 1 show text. Codes at or beyond the
			// array length are ignored.
			if (msg.what > 0 && msg.what < activity.errorMessages.length) {
				activity.searchFailView.setText(activity.errorMessages[msg.what]);
				activity.searchFailView.setVisibility(View.VISIBLE);
				activity.personList.setVisibility(View.GONE);
			}
			break;
		}
	}
}
