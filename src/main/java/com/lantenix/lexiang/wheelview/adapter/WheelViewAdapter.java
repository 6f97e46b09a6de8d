package com.lantenix.lexiang.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout 的适配器
 */
public interface WheelViewAdapter {

	/**
	 * 获得项目的个数
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	/**
	 * 获取对应位置的 Layout
	 * @param index the item index
	 * @param convertView
	 * @param parent
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 没有item的时候调用这个
	 * @param convertView
	 * @param parent
	 * @return the empty item
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * 注册观察者
	 * @param observer
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
