package com.lantenix.lexiang.commonlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lantenix.lexiang.R;

/**
 * A list row that slides left to reveal a delete area (the view R.id.delete of layout
 * slide_view_merge) on its right. The row's own content goes in through setContentView. The
 * list (ui.MyListView) hands it the touch events of a drag through onRequireTouchEvent; a drag
 * past three quarters of the delete area's width leaves the row open, anything less closes it.
 * OnSlideListener hears of each drag: SLIDE_STATUS_START_SCROLL when one starts, then
 * SLIDE_STATUS_ON or SLIDE_STATUS_OFF when the finger lifts.
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	/** A move counts as a slide only when it is this many times wider than it is high. */
	private static final int TAN = 2;
	private static final int HOLDER_WIDTH_DP = 120;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private ViewGroup viewContent;
	private View holder;
	private Scroller scroller;
	private OnSlideListener onSlideListener;
	private int holderWidth;
	private int lastX;
	private int lastY;
	private boolean dragging;
	private boolean opened;

	public SlideView(Context context) {
		super(context);
		init();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		scroller = new Scroller(getContext());
		setOrientation(HORIZONTAL);
		View.inflate(getContext(), R.layout.slide_view_merge, this);
		viewContent = (ViewGroup) findViewById(R.id.view_content);
		holder = findViewById(R.id.deleteHolder);
		holderWidth = Math.round(HOLDER_WIDTH_DP * getResources().getDisplayMetrics().density);
	}

	public void setContentView(View view) {
		viewContent.removeAllViews();
		viewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public View getContentView() {
		return viewContent.getChildCount() > 0 ? viewContent.getChildAt(0) : null;
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	public boolean getOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	/** Closes the row (animated when it is open). */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
		opened = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content takes the row's whole width; the delete area lies beyond its right edge.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			viewContent.getLayoutParams().width = width;
		}
		holder.getLayoutParams().width = holderWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Handles one touch event of the list; returns true while the event belongs to a sideways
	 * slide of this row.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		boolean handled = false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			if (onSlideListener != null) {
				onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			int deltaX = x - lastX;
			int deltaY = y - lastY;
			if (!dragging && Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			if (deltaX != 0) {
				dragging = true;
				int newScrollX = scrollX - deltaX;
				if (newScrollX < 0) {
					newScrollX = 0;
				} else if (newScrollX > holderWidth) {
					newScrollX = holderWidth;
				}
				scrollTo(newScrollX, 0);
			}
			handled = dragging;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			handled = dragging;
			int newScrollX = 0;
			if (scrollX - holderWidth * 0.75 > 0) {
				newScrollX = holderWidth;
			}
			smoothScrollTo(newScrollX);
			opened = newScrollX != 0;
			if (onSlideListener != null) {
				onSlideListener.onSlide(this, opened ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
			}
			dragging = false;
			break;
		}
		default:
			break;
		}
		lastX = x;
		lastY = y;
		return handled;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
