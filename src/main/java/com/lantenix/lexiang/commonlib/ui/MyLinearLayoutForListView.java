package com.lantenix.lexiang.commonlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lantenix.lexiang.commonlib.adapter.LinearLayoutBaseAdapter;

import java.util.List;

/**
 * A vertical LinearLayout that shows a LinearLayoutBaseAdapter's rows, for lists that sit inside a
 * scroll view and must show every row. Each row's tag is its model; a tap on a row calls
 * OnItemClickListener.onItemClicked(row, model, position).
 */
public class MyLinearLayoutForListView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClicked(View v, Object obj, int position);
	}

	private LinearLayoutBaseAdapter adapter;
	private OnItemClickListener onItemClickListener;

	public MyLinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Shows the adapter's rows in place of the rows shown so far. */
	public void setAdapter(LinearLayoutBaseAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			addRow(i);
		}
	}

	/**
	 * Appends the rows of a newly loaded batch. The adapter's list is normally the caller's whole
	 * list, already extended by the batch; items of the batch that it does not hold yet are added
	 * to it. Rows are then built for every position after the rows already shown.
	 */
	@SuppressWarnings("unchecked")
	public void setList(List list) {
		if (adapter == null || list == null) {
			return;
		}
		List all = adapter.getList();
		if (all == null) {
			adapter.setList(list);
			all = list;
		} else if (all != list) {
			for (Object item : list) {
				if (!all.contains(item)) {
					all.add(item);
				}
			}
		}
		for (int i = getChildCount(); i < adapter.getCount(); i++) {
			addRow(i);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	private void addRow(final int position) {
		final Object item = adapter.getItem(position);
		View row = adapter.getView(position);
		row.setTag(item);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClicked(v, item, position);
				}
			}
		});
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
