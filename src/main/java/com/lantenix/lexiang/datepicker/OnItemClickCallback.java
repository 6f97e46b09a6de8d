package com.lantenix.lexiang.datepicker;

/**
 * Told which button of an AlertView was pressed: its position, or -1 for cancel.
 */
public interface OnItemClickCallback {
	void onItemClick(AlertView alertView, int position);
}
