package com.lantenix.lexiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every change of its vertical scroll offset to a
 * ScrollChangedListener. Screens use it to load the next page once the offset plus the view's
 * height reaches the measured height of its one child.
 */
public class MyScrollView extends ScrollView {

	public interface ScrollChangedListener {
		void onScrollChanged(int scrollY);
	}

	private ScrollChangedListener scrollChangedListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollChangedListener(ScrollChangedListener listener) {
		this.scrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged(t);
		}
	}
}
