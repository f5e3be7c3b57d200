/*
 * Registers for the end of an SDK account unlink and, once it completes, also unlinks the SDK's
 * shared chat manager instance.
 */
package com.talletia.moa.service;

import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXSDKConfig;

class BelrazoUnlinkListener implements MXAccountManager.MXAccountUnlinkListener {
	BelrazoUnlinkListener(MOAConnection connection) {
	}

	public void onUnlinkAccountDone(MXSDKConfig.MXUserInfo info) {
		MXChatManager.getInstance().unlink();
	}
}
