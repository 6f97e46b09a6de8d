package com.lantenix.lexiang.datepicker;

/**
 * Told when an AlertView has been taken off the screen.
 */
public interface OnDismissListener {
	void onDismiss(AlertView alertView);
}
