package com.lantenix.lexiang.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar of the user screens: an ImageView clipped to a circle, like CircleImageView.
 */
public class RoundImageView extends CircleImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
