/*
 * Background thread for a user-started update check. After querying version info it posts 1000 to
 * the owner's handler when an update is needed, and 2000 otherwise, including when the query
 * returned null.
 */
package com.talletia.moa.util;

import com.talletia.bms.model.VersionInfo;

class ManualUpdateThread extends Thread {
	final UpdateChecker owner;
	ManualUpdateThread(UpdateChecker updateChecker) {
		super();
		this.owner = updateChecker;
	}

	public void run() {
		VersionInfo vi = owner.queryVersionInfo();

		if (vi == null) {
			owner.handler
					.sendEmptyMessage(2000);
		} else if (vi != null && vi.isNeedUpdate()) {

			owner.handler
					.sendEmptyMessage(1000);
		} else {
			owner.handler
					.sendEmptyMessage(2000);
		}

	}
};
