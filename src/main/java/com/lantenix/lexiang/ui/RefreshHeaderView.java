/*
 * Implements the header contract by inflating one layout at construction and forwarding each call
 * to the arrow image, the progress bar or one of two text views found in it. initHeader fills
 * every widget field from the constructor, so any setter can be called as soon as the object
 * exists. The reported height is a fixed value rather than a measurement of the view.
 */
package com.lantenix.lexiang.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantenix.lexiang.R;
import com.lantenix.lexiang.util.SystemUtils;

public class RefreshHeaderView implements RefreshHeader {
	private View view;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText;
	private TextView timeText;
	private int headerHeight;

	private Context context;

	public RefreshHeaderView(Context context) {
		this.context = context;
		initHeader();
	}

	private void initHeader() {
		// Inflated with no parent, so no parent layout params are applied here and the caller must
		// add getView() to a container itself.
		view = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
		arrowImage = (ImageView) view.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) view.findViewById(R.id.head_progressBar);
		hintText = (TextView) view.findViewById(R.id.refresh_hint);
		timeText = (TextView) view.findViewById(R.id.refresh_time);
		// Computed once from 50 dp by SystemUtils.dpToPx and returned unchanged by
		// getHeaderHeight; the inflated view's measured height is never consulted.
		headerHeight = SystemUtils.dpToPx(context, 50.0F);
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void setArrowVisibility(int visibility) {
		arrowImage.setVisibility(visibility);
	}

	@Override
	public void setIndicatorState(int visibility, boolean rotate) {
	}

	@Override
	public void startArrowAnimation(Animation animation) {
		arrowImage.startAnimation(animation);
	}

	@Override
	public void setHintText(String text) {
		hintText.setText(text);
	}

	@Override
	public int getHeaderHeight() {
		return headerHeight;
	}

	@Override
	public void setProgressVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}

	@Override
	public void setTimeText(String time) {
		timeText.setText(time);
	}

	@Override
	public void clearArrowAnimation() {
		arrowImage.clearAnimation();
	}

	@Override
	public void setTimeVisibility(int visibility) {
		timeText.setVisibility(visibility);
	}
}
