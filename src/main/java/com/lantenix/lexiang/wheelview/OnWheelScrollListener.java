package com.lantenix.lexiang.wheelview;

/**
 * 当页面有滚动状态变化的时候触发
 */
public interface OnWheelScrollListener {
	/**
	 * 当页面开始滚动的时候调用
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	/**
	 * 当页面结束滚动的时候调用
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
