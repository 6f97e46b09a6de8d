package com.lantenix.lexiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/*
 * This class is used for pull-to-refresh view design,the refresh is effected when the
 * user releases the scrollview and the views are showed when user pull down
 */

public class PullDownScrollView extends LinearLayout {
	/*
	 * RefreshListener that you should implements for listent pull-to-refresh
	 * event.
	 */
	public interface RefreshListener {
		public void onRefresh(PullDownScrollView pullDownScrollView);
	}
	
	/**
	 * State starts at DONE until a gesture or finishRefresh sets it.
	 */
	private int state = this.DONE;
	private final int DONE = 3;
	private final int PULL = 1;
	private final int RELEASE = 0;
	private final int REFRESHING = 2;
	private int headerHeight;
	// header view
	private RefreshHeader elasticView;
	// top margin that hides the header
	private int hiddenMargin = -60;
	// y where the pull started, and y of the last down event
	private int downY, preY = 0;

	// x where the pull started, and x of the last down event
	private int downX, preX = 0;

	// turns the arrow up
	private RotateAnimation rotateUpAnimation;

	// turns the arrow back down
	private RotateAnimation rotateDownAnimation;
	private boolean isPulling = false;
	
	// the strings that hint the status when the pulldownscrollview be
	// touched,header view will show these strings depend on current status
	private String releaseTip = "松开更新";
	private String pullTip = "下拉刷新";
	private String refreshingTip = "正在更新...";
	private RefreshListener refreshListener;

	public PullDownScrollView(Context context) {
		super(context);
		initAnimations();
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations();
	}
	
	/**
	 * Left empty, so no scroller-driven scroll is applied to this layout.
	 */
	@Override
	public void computeScroll() {
	
	}
	
	/*
	 * this method is used to finish the pull-to-refresh event
	 * and change the status of the header view
	 */
	public void finishRefresh(String refreshLabel)
	{

		// Calls made before setPullDownElastic are ignored.
		if(null==elasticView)
		{
			Log.d("PullDownScrollView", "finishRefresh mElastic:"+elasticView);
			return;
		}
		// DONE plus hiddenMargin slides the header out of sight. The label is shown as the time
		// text.
		state = DONE;
		elasticView.setTimeText(refreshLabel);
		updateState(state, false);
		Log.i("PullDownScrollView", "执行了=====finishRefresh");
		elasticView.setArrowVisibility(View.VISIBLE);
		elasticView.setTimeVisibility(View.VISIBLE);
		setMargin(hiddenMargin);
		
	}
	
	/**
	 * Fallback for isAtTop when the second child is neither a list nor a ScrollView. Returning
	 * false means no pull can start in that case.
	 */
	public boolean canScroll(PullDownScrollView target){	
		return false;
	}
		/**
	 * 捕获用户触摸事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		Log.d("PullDownScrollView", "onInterceptTouchEvent");
		
		logTouch(event);

		// Each gesture records its down point, and the move threshold is measured from it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			preY = (int) event.getY();
			preX = (int) event.getX();
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// 开始仅仅move一点点，不做任何改变
			Log.d("PullDownScrollView","isElastic:"+isPulling+" canScroll:"+isAtTop()+" ev.getY() - " +
					"preY:"+(event.getY() - preY));
			// A pull starts only after a downward move of at least one sixth of the header height
			// with the content at its top. For example, a 120px header needs 20px. Returning true
			// sends the rest of the gesture to onTouchEvent, and downY becomes the origin for the
			// pull distance.
			if (!isPulling && isAtTop() && (int) event.getY() - preY >= (headerHeight / 6) && refreshListener != null && elasticView != null) {
				isPulling = true;
				downY = (int) event.getY();
				downX = (int) event.getX();
				Log.i("PullDownScrollView", "在move时候记录下位置startY:" + downY+" startX:"+downX);
				
				return true;
			}
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("PullDownScrollView", "onTouchEvent");
		logTouch(event);
		handleTouch(event);
		// The pull state is updated before the default handling runs.
		return super.onTouchEvent(event);
	}

	private void initAnimations() {

		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);

	}
	
	/**
	 * The state parameter shadows the field, and callers pass the field's current value.
	 */
	private void updateState(int state, boolean change) {

		elasticView.setIndicatorState(state, change);

		switch (state) {

		case RELEASE:
			elasticView.setArrowVisibility(View.VISIBLE);
			elasticView.setProgressVisibility(View.GONE);
			elasticView.setTimeVisibility(View.VISIBLE);
			elasticView.setHintText(releaseTip);
			elasticView.clearArrowAnimation();
			// The arrow flips up on entering RELEASE. In PULL it flips back only when change is
			// true, which happens when coming from RELEASE.
			elasticView.startArrowAnimation(rotateUpAnimation);
			Log.i("PullDownScrollView", "当前状态，松开刷新");
			break;
		case PULL:

			elasticView.setArrowVisibility(View.VISIBLE);
			elasticView.setProgressVisibility(View.GONE);
			elasticView.setTimeVisibility(View.VISIBLE);
			elasticView.setHintText(pullTip);
			elasticView.clearArrowAnimation();

			if (change)
				elasticView.startArrowAnimation(rotateDownAnimation);
			Log.i("PullDownScrollView", "当前状态，下拉刷新");
			break;

		case REFRESHING:

			elasticView.setArrowVisibility(View.GONE);
			elasticView.setProgressVisibility(View.VISIBLE);
			elasticView.setTimeVisibility(View.GONE);
			elasticView.setHintText(refreshingTip);
			elasticView.clearArrowAnimation();
			Log.i("PullDownScrollView", "当前状态,正在刷新...");
			break;
		case DONE:
			elasticView.setProgressVisibility(View.GONE);
			elasticView.clearArrowAnimation();
			Log.i("PullDownScrollView", "当前状态，done");
			break;
		}
	}
	
	private void handleTouch(MotionEvent ev) {
		if (refreshListener == null || elasticView == null) {
			return;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			Log.i("PullDownScrollView", "move");
			int moveY = (int) ev.getY();
			int moveX = (int) ev.getX();

			// Moves are ignored while refreshing or when no pull has been intercepted.
			if (state != REFRESHING && isPulling) {
				if (state == RELEASE) {

					// The header moves half the finger travel. With a 120px header, RELEASE is
					// reached at 240px of travel.
					if (((moveY - downY) / 2 < headerHeight) && moveY - downY > 0) {
						state = PULL;
						updateState(state, true);
						Log.i("PullDownScrollView", "由松开刷新状态转变到下拉刷新状态");
					}

					else if (moveY - downY <= 0) {
						state = DONE;
						updateState(state, false);
						Log.i("PullDownScrollView", "由松开刷新状态转变到done状态");
					}

				}

				// These checks run in sequence, so a single move can go from DONE to PULL to
				// RELEASE.
				if (state == DONE) {
					if (moveY - downY > 0) {
						state = PULL;
						updateState(state, false);
					}

				}

				if (state == PULL) {

					if ((moveY - downY) / 2 >= headerHeight) {
						state = RELEASE;
						updateState(state, false);
						Log.i("PullDownScrollView", "由done或者下拉刷新状态转变到松开刷新");
					} else if (moveY - downY <= 0) {
						state = DONE;
						updateState(state, false);
						Log.i("PullDownScrollView", "由DOne或者下拉刷新状态转变到done状态");
					}

				}
				if (moveY - downY > 0) {
					// For example, a 120px header with 100px of travel gives a margin of 50 - 120
					// = -70.
					setMargin((moveY - downY) / 2 + hiddenMargin);

				}

			}
			break;

		case MotionEvent.ACTION_DOWN:
			Log.i("PullDownScrollView", "down");

			break;

		case MotionEvent.ACTION_UP:
			Log.i("PullDownScrollView", "up");

			// On lift, only RELEASE starts a refresh. PULL and DONE slide the header back to
			// hidden.
			if (state != REFRESHING && isPulling) {

				if (state == DONE) {
					setMargin(hiddenMargin);
				}

				if (state == PULL) {
					state = DONE;
					setMargin(hiddenMargin);
					updateState(state, false);
					Log.i("PullDownScrollView", "由下拉刷新状态，到done状态");
				}

				if (state == RELEASE) {

					state = REFRESHING;
					// Margin 0 shows the whole header until finishRefresh hides it again.
					setMargin(0);
					updateState(state, false);
					notifyRefresh();
					Log.i("PullDownScrollView", "由松开刷新状态，到done状态");
				}

			}

			// Cleared on every lift, so the next gesture must cross the threshold again.
			isPulling = false;
			break;

		case MotionEvent.ACTION_CANCEL:
			Log.i("PullDownScrollView", "cancel");

			if (state != REFRESHING && isPulling) {
				state = DONE;
				setMargin(hiddenMargin);
				updateState(state, false);
			}

			isPulling = false;
			break;
		}
	}

	/*
	 * this method will call the onRefresh method of the RefreshListener which
	 * you implements.
	 */
	private void notifyRefresh() {

		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}

	}
	
	/**
	 * 输出用户操作事件
	 */
	
	private void logTouch(MotionEvent ev) {
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			Log.d("PullDownScrollView", "move");
            break;

		case MotionEvent.ACTION_DOWN:
			Log.d("PullDownScrollView", "down");
            break;

		case MotionEvent.ACTION_UP:
			Log.d("PullDownScrollView", "up");
            break;
		}
	}

	/*
	 * check whether this pulldownscrollview's scroll state is at top,if it is
	 * positive,then return true,else return false
	 */
	private boolean isAtTop() {

		// Child 0 is the header inserted by setPullDownElastic, so child 1 is the content.
		if (getChildCount() > 1) {
			View v = getChildAt(1);

			// the content below the header is a list
			if (v instanceof AbsListView) {

				View firstChild = ((AbsListView) v).getChildAt(0);
				// an empty list counts as being at the top
				if (firstChild == null) {
					return true;
				}
				// A first row within 3px of the list's top padding, at position 0, counts as the
				// top.
				if ((Math.abs(firstChild.getTop()
						- ((AbsListView) v).getListPaddingTop()) < 3)
						&& ((AbsListView) v).getFirstVisiblePosition() == 0) {

					return true;
				} else {
					return false;
				}

			}

			else if (v instanceof ScrollView) {

				if (((ScrollView) v).getScrollY() == 0) {
					return true;
				} else {
					return false;
				}
			}
		}

		return canScroll(this);
	}

	/*
	 * setting the margin and reload the layout
	 */
	private void setMargin(int height) {
		// The header is a child of this LinearLayout, so its params are LinearLayout params.
		LayoutParams layoutParams = (LayoutParams) elasticView.getView()
				.getLayoutParams();

		layoutParams.topMargin = height;
		elasticView.getView().setLayoutParams(layoutParams);
		elasticView.getView().invalidate();

	}

	public void setPullDownElastic(RefreshHeader elastic) {

		elasticView = elastic;
		headerHeight = elasticView.getHeaderHeight();
		// The header starts hidden behind a negative top margin equal to its height.
		hiddenMargin = -headerHeight;
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, headerHeight);
		params.topMargin = hiddenMargin;
		// Index 0 keeps the content at index 1, where isAtTop looks for it.
		addView(elasticView.getView(), 0, params);

	}

	/*
	 * set the refresh tips that the header view should display when pulldowning
	 * or pulling up the pull view
	 */

	public void setRefreshTips(String pullToRefresh,
			String releaseToRefresh, String refreshing) {

		this.pullTip = pullToRefresh;
		this.releaseTip = releaseToRefresh;
		this.refreshingTip = refreshing;

	}

	/*
	 * set the main listener to handle the callback events. and what the listener should
	 * implemets is RefreshListener interface.
	 */
	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;

	}
}
