package com.lantenix.lexiang.wheelview;

/**
 * Gets the old and new current-item indexes when a WheelView's selection changes.
 */
public interface OnWheelChangedListener {
	/**
	 * 在页面改变的时候调用
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	 void onChanged(WheelView wheel, int oldValue, int newValue);
}
