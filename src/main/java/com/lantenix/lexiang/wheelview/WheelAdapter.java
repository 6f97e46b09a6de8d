package com.lantenix.lexiang.wheelview;

/**
 * wheel view 适配器
 */
public interface WheelAdapter {

	/**
	 * 获得所需显示的个数
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * 获得对应位置的字符
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * 获得字符的最大长度
	 * @return the maximum length of wheel item text
	 */
	public int getMaximumLength();
}
