package com.lantenix.lexiang.commonlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * Adapter for MyLinearLayoutForListView: it builds one row view per position of its list, with
 * no recycling. getView(position) indexes the list given to the constructor or to setList.
 */
public abstract class LinearLayoutBaseAdapter {

	private List<?> list;
	private Context context;

	public LinearLayoutBaseAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}

	public List getList() {
		return list;
	}

	public void setList(List<?> list) {
		this.list = list;
	}

	/** Builds the row for the item at position. */
	public abstract View getView(int position);
}
