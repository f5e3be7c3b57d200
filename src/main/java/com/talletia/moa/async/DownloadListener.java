/*
 * Callback for a requested download of a uri, tagged with an int key.
 */
package com.talletia.moa.async;

public interface DownloadListener {
	
	void onDownloadRequested(String uri, int key);
	
}
