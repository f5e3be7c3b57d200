/*
 * Background thread for the automatic update check. It posts 1000 to the owner's handler only when
 * an update is needed and sends nothing otherwise.
 */
package com.talletia.moa.util;

import com.talletia.bms.model.VersionInfo;

class UpdateCheckThread extends Thread {
	final UpdateChecker owner;
	UpdateCheckThread(UpdateChecker updateChecker) {
		super();
		this.owner = updateChecker;
	}

	public void run() {
		VersionInfo vi = owner.queryVersionInfo();

		if (vi != null && vi.isNeedUpdate()) {
			owner.handler
					.sendEmptyMessage(1000);
		}

	}
};
