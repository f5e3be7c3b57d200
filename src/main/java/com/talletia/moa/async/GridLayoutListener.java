/*
 * Callback reporting a grid's current item, column and row counts, and current screen.
 */
package com.talletia.moa.async;

public interface GridLayoutListener {

	void onGridChanged(int currentItemInScreen, 
			int columnCount, 
			int rowCount,
			int currentScreen);
}
