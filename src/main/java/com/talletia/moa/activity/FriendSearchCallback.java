/*
 * Handles the response to a friend lookup started from a code scanned in ScanQRCodeActivity. It
 * dismisses the progress dialog and parses the JSON body. It then opens the friend's detail page,
 * warns that the user cannot be added, or falls back to showing the raw scanned content.
 */
package com.talletia.moa.activity;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.async.DownloadListener;

import org.json.JSONObject;

class FriendSearchCallback implements DownloadListener {

    final ScanQRCodeActivity activity;

    final String content;

	FriendSearchCallback(final ScanQRCodeActivity activity1, final String content1) {
		activity = activity1;
		content = content1;
	}

    @Override
    public void onDownloadRequested(String str, int code) {
        activity.progressDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(str.toString());
            String responseCode = jsonObject.getString("ResponseCode");
            // Any ResponseCode other than "200" is turned into an exception, so it shares the
            // catch path below: a failure toast plus the raw content.
            if ("200".equals(responseCode)) {
                // A flag of "0" stops the friend from being added. Any other value tries to parse
                // a model, and a null model shows the raw content without the failure toast.
                if ("0".equals(jsonObject.getString("flag"))) {
                    activity.showToast(activity.getString(R.string.toast_cannot_become_friend));
                } else {
                    ContactsFriendsModel model = activity.parseFriendModel(jsonObject);
                    if (model != null) {
                        activity.openFriendDetail(model);
                    } else {
                        activity.showUnknownResult(content);
                    }
                }
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToast(activity.getResources().getString(R.string.str_seach_fail));
            activity.showUnknownResult(content);
        }
    }
}
