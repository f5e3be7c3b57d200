/*
 * Handles a tap in the binder list. It hides the keyboard, opens the tapped board item in the
 * conversation screen with this fragment's arguments passed on as extras, then dismisses the
 * fragment; a null item does nothing.
 */
package com.belrazo.binder.share;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.member.SelectBinderFragment2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;

public class FileViewerFragment extends SelectBinderFragment2 {
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		UiUtils.hideKeyboard(getActivity(), v);
		BoardItem binder = (BoardItem)getListAdapter().getItem(position);
		if (binder != null) {
			MXConversationActivity.openBinderWithExtras(getActivity(), binder, getArguments());
			ActivityUtils.dismissFragment(getActivity(), this);
		}
	}

}
