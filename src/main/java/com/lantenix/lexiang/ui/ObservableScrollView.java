/*
 * Scroll view that passes each scroll position change to one optional ScrollListener after the
 * base class handles it; setting a new listener replaces the old one, and null stops the calls.
 */
package com.lantenix.lexiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView 
{
	private ScrollListener scrollListener = null;
	
	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public ObservableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ObservableScrollView(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy)
	{
		super.onScrollChanged(x, y, oldx, oldy);
		if (this.scrollListener != null)
		{
			// The listener gets this view plus the new and old offsets.
			this.scrollListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
	
	public void setScrollViewListener(ScrollListener l)
	{
		this.scrollListener = l;
	}
}
