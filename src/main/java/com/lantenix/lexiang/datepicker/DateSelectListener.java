package com.lantenix.lexiang.datepicker;

/**
 * Receives the date chosen in an AlertView as "year-month-day" without zero padding, e.g.
 * "2024-3-5".
 */
public interface DateSelectListener {
	void onDateSelected(String date);
}
