/*
 * Pairs a run step that produces a result with a loadedCallback that takes one.
 */
package com.talletia.moa.async;

public interface ResultTask {

	Object run();

	void loadedCallback(Object result);
}
