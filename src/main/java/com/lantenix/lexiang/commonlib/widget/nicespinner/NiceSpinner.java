package com.lantenix.lexiang.commonlib.widget.nicespinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The drop-down picker of the vote task form: a Spinner in drop-down mode. Its items come from
 * setAdapter and the choice is reported through setOnItemSelectedListener.
 */
public class NiceSpinner extends Spinner {

	public NiceSpinner(Context context) {
		super(context, MODE_DROPDOWN);
	}

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.spinnerStyle, MODE_DROPDOWN);
	}

	public NiceSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, MODE_DROPDOWN);
	}
}
