package com.lantenix.lexiang.wheelview;

/**
 * 在view 被点击的时候 回调
 */
public interface OnWheelClickedListener {
	/**
	 * 被点击的时候 回调
	 * @param wheel the wheel view
	 * @param item  被点击的项目index
	 */
	void onItemClicked(WheelView wheel, int item);
}
