package com.lantenix.lexiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lantenix.lexiang.commonlib.model.BaseModel;
import com.lantenix.lexiang.commonlib.ui.SlideView;

import java.util.List;

/**
 * The ListView of the paged list screens. It sits inside a MyScrollView, so it is measured at the
 * full height of its rows and the scroll view pages the screen. Rows built as SlideViews (see
 * setList) slide sideways to reveal their delete area when featureEnabled is on and either
 * slideEnabled or deleteEnabled is on.
 */
public class MyListView extends ListView {

	private static final String TAG = "MyListView";

	/** True while the list flings; adapters skip image loads then. */
	public boolean isBusy = false;
	/** Rows may slide open (message lists). */
	public boolean slideEnabled = false;
	/** Rows may slide open to their delete button (the publish lists turn it on per tab). */
	public boolean deleteEnabled = false;
	/** Master switch of the row gestures; off, no row slides. */
	public boolean featureEnabled = true;
	/**
	 * The list has no load-more of its own: paging is driven by the enclosing MyScrollView. The
	 * callers that switch these off do so to say that.
	 */
	public boolean loadMoreEnabled = true;
	public boolean canLoadMore = true;
	/** Logs the measured height and the touch events that reach the rows. */
	public boolean showLog = false;
	/** Off, the list ignores drags for scrolling itself (slides still work). */
	public boolean scrollable = true;

	private List<BaseModel> list;
	private SlideView mFocusedItemView;
	private boolean sliding;

	public MyListView(Context context) {
		super(context);
		init();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isBusy = scrollState == SCROLL_STATE_FLING;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** The models shown, in row order; a model's getSlideView() is its row when it slides. */
	public void setList(List<BaseModel> list) {
		this.list = list;
	}

	/** The row last touched, or null when it is not a SlideView row. */
	public SlideView getmFocusedItemView() {
		return mFocusedItemView;
	}

	private boolean canSlide() {
		return featureEnabled && (slideEnabled || deleteEnabled);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		if (showLog) {
			Log.d(TAG, "measured height " + getMeasuredHeight() + " for " + getCount() + " rows");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			sliding = false;
			mFocusedItemView = null;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (list != null && position != INVALID_POSITION && position < list.size()) {
				BaseModel model = list.get(position);
				if (model != null) {
					mFocusedItemView = model.getSlideView();
				}
			}
			if (showLog) {
				Log.d(TAG, "down at row " + position);
			}
		}
		if (canSlide() && mFocusedItemView != null) {
			boolean slide = mFocusedItemView.onRequireTouchEvent(ev);
			if (slide && !sliding) {
				sliding = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// The rows lose the gesture, so the slide is not also taken as a tap.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (sliding) {
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					sliding = false;
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollable && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
