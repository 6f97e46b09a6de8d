/*
 * Declares what a header view supplies: its View and height, hint and time text, visibility of
 * arrow, progress and time, and starting or clearing an arrow animation.
 */
package com.lantenix.lexiang.ui;

import android.view.View;
import android.view.animation.Animation;

public interface RefreshHeader {
	View getView();

	void setArrowVisibility(int visibility);

	void setIndicatorState(int visibility, boolean rotate);

	void startArrowAnimation(Animation animation);

	void setHintText(String text);

	int getHeaderHeight();

	void setProgressVisibility(int visibility);

	void setTimeText(String text);

	void clearArrowAnimation();

	void setTimeVisibility(int visibility);
}
