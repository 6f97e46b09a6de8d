/*
 * Maps a dialog gravity to its enter or exit animation resource: slide for BOTTOM, fade for
 * CENTER.
 */
package com.lantenix.lexiang.datepicker;

import android.view.Gravity;

import com.lantenix.lexiang.R;

public class AlertAnimHelper {

	static int getAnimResId(int gravity, boolean enter) {
		// Other gravities return -1.
		int anim = -1;
		switch (gravity) {
		case Gravity.BOTTOM:
			anim = enter ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
			break;
		case Gravity.CENTER:
			anim = enter ? R.anim.fade_in_center : R.anim.fade_out_center;
			break;
		}
		return anim;
	}
}
