package com.lantenix.lexiang.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView that scrolls its text sideways without end (for notices). A marquee runs
 * only in a focused view, so this view always reports itself focused.
 */
public class MyMarqueeTextView extends TextView {

	public MyMarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MyMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
