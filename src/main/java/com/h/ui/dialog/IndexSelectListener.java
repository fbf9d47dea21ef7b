/*
 * Callback contract that reports a chosen position as a plain int index.
 */
package com.h.ui.dialog;

public interface IndexSelectListener {

	public void onIndexSelected(int index);
	
}
