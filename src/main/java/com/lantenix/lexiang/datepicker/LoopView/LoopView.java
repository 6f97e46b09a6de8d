/*
 * Keeps the wheel position as a pixel offset that drags, flings and the Scroller all move; drawing
 * reads only that offset. The selected index is recomputed only when a scroll settles. Lifting the
 * finger without a fling calls snap, while a fling lets the Scroller run first. computeScroll
 * advances the Scroller each frame and, once it stops with settling set, snaps again until the
 * offset lies on an item, then updates selectedItem.
 */
package com.lantenix.lexiang.datepicker.LoopView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings: the item on the centre line is the selected one. The user drags or flings
 * it; when it comes to rest it snaps to the nearest item and, if that is another item than
 * before, tells its LoopViewListener. setItems and setInitPosition change it without telling.
 */
public class LoopView extends View {

	/**
	 * The number of rows the measured height holds; onDraw also paints one extra row above and
	 * below so that items slide in at the edges.
	 */
	private static final int VISIBLE_ITEMS = 7;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private List<String> items = new ArrayList<String>();
	private int selectedItem = 0;
	/** Offset of the wheel in pixels: item i is on the centre line at i * itemHeight. */
	private int offset = 0;
	private int itemHeight;
	/**
	 * True while a fling or snap is running; computeScroll acts on it once the Scroller stops, and
	 * onTouchEvent skips its own snap while it is set.
	 */
	private boolean settling = false;
	private LoopViewListener listener;

	public LoopView(Context context) {
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.parseColor("#afafaf"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextSize(textSize);
		centerPaint.setColor(Color.parseColor("#313131"));
		centerPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#d5d5d5"));
		// For example, 16 sp at density 2 is 32 px text, which gives 70 px rows.
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or snap and drops the pending settle, so the
				// wheel follows the finger from where it is.
				scroller.forceFinished(true);
				settling = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, which raises the offset and
				// brings later items to the centre; the clamp stops the wheel at the first and
				// last items.
				offset = clamp(offset + (int) distanceY);
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The minus sign turns an upward swipe, which has negative velocity, into a
				// growing offset, bounded by 0 and maxOffset.
				scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, 0, maxOffset());
				settling = true;
				invalidate();
				return true;
			}
		});
	}

	public void setListener(LoopViewListener listener) {
		this.listener = listener;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items == null ? new ArrayList<String>() : items;
		// Reapplies the current index so it is clamped to the new list and the offset matches it;
		// the listener is not told.
		setSelection(selectedItem);
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/** Puts the wheel on that item at once (clamped to the items). */
	public void setInitPosition(int position) {
		setSelection(position);
	}

	private void setSelection(int position) {
		scroller.forceFinished(true);
		settling = false;
		// On an empty list last is 0, so the wheel rests at index 0.
		int last = Math.max(0, items.size() - 1);
		selectedItem = Math.max(0, Math.min(position, last));
		offset = selectedItem * itemHeight;
		invalidate();
	}

	private int maxOffset() {
		return Math.max(0, (items.size() - 1) * itemHeight);
	}

	private int clamp(int value) {
		return Math.max(0, Math.min(value, maxOffset()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		int width = resolveSize((int) (textPaint.getTextSize() * 5) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		float half = itemHeight / 2f;
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
		if (items.isEmpty()) {
			return;
		}
		// The row nearest the centre line is drawn dark even mid-scroll: offset 100 with 70 px
		// rows rounds 1.43 to row 1.
		int centerIndex = Math.round((float) offset / itemHeight);
		float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = centerIndex - VISIBLE_ITEMS / 2 - 1; i <= centerIndex + VISIBLE_ITEMS / 2 + 1; i++) {
			if (i < 0 || i >= items.size()) {
				continue;
			}
			float y = centerY + i * itemHeight - offset;
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			canvas.drawText(items.get(i), x, y + baseline, i == centerIndex ? centerPaint : textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			// Stops parents, such as a scrolling container, from taking the gesture away while the
			// wheel is being turned.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// onFling has already set settling, so only a lift without a fling snaps here;
		// computeScroll snaps after a fling.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !settling) {
			snap();
		}
		return handled || super.onTouchEvent(event);
	}

	/** Scrolls to the nearest item; computeScroll settles on it when the scroll ends. */
	private void snap() {
		// Rounds to the nearest row: with 70 px rows, offset 100 goes to 70 and offset 110 goes to
		// 140.
		int target = clamp(Math.round((float) offset / itemHeight) * itemHeight);
		settling = true;
		if (target != offset) {
			scroller.startScroll(0, offset, 0, target - offset, 200);
		}
		// When the offset is already aligned no scroll starts; the redraw alone runs
		// computeScroll, which then settles.
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = clamp(scroller.getCurrY());
			invalidate();
			return;
		}
		if (settling) {
			// A fling can stop between rows, so the offset is snapped before the wheel settles.
			int nearest = Math.round((float) offset / itemHeight) * itemHeight;
			if (offset != nearest) {
				snap();
				return;
			}
			settling = false;
			// At this point the offset is a whole number of rows, so integer division gives the
			// exact index; the listener is called only if the index changed.
			int index = items.isEmpty() ? 0 : Math.max(0, Math.min(offset / itemHeight, items.size() - 1));
			if (index != selectedItem) {
				selectedItem = index;
				if (listener != null) {
					listener.onLoopChanged(this);
				}
			}
		}
	}
}
