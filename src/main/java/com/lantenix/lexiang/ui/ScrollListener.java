package com.lantenix.lexiang.ui;

/**
 * @description 滚动变化监听器
 */
public interface ScrollListener {
	/**
	 * 滚动变化处理方法
	 * 
	 * @param scrollView
	 *            当前ScrollView
	 * @param x
	 *            当前位置X
	 * @param y
	 *            当前位置Y
	 * @param oldx
	 *            上一状态X
	 * @param oldy
	 *            上一状态Y
	 */
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
