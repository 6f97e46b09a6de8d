/*
 * Draws the section letters over the list's right edge after the rows are drawn, and turns touches
 * that begin in that strip into jumps to a section. showsIndex gates both the drawing and the
 * touch handling, so a hidden bar never takes a touch. A gesture that starts in the strip keeps
 * control until it ends.
 */
package com.lantenix.lexiang.commonlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an A–Z index bar along its right edge: touching or dragging on a letter jumps
 * to the first row of that section (through the adapter's SectionIndexer). The bar is hidden in
 * search mode, when the list shows search results.
 */
public class ContactListViewImpl extends ListView {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean inSearchMode = false;
	/**
	 * Set by a down event inside the bar and cleared on up or cancel; while it is set, every move
	 * of the gesture goes to the bar, even after the finger leaves the strip.
	 */
	private boolean indexing = false;
	private final float barWidth;

	public ContactListViewImpl(Context context) {
		this(context, null);
	}

	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		textPaint.setColor(Color.parseColor("#666666"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
		invalidate();
	}

	private boolean showsIndex() {
		ListAdapter adapter = getAdapter();
		// The bar needs an adapter that implements SectionIndexer and has at least one row; an
		// empty list draws no letters and lets touches through.
		return !inSearchMode && adapter instanceof SectionIndexer && adapter.getCount() > 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!showsIndex()) {
			return;
		}
		String letters = ContactListAdapter.SECTIONS;
		// The 27 letters share the full view height evenly; for example, a 540 px tall list gives
		// 20 px cells.
		float cellHeight = (float) getHeight() / letters.length();
		float x = getWidth() - barWidth / 2;
		for (int i = 0; i < letters.length(); i++) {
			// Subtracting half of descent plus ascent (ascent is negative) centres each glyph on
			// the middle of its cell.
			float y = cellHeight * i + cellHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(String.valueOf(letters.charAt(i)), x, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (showsIndex()) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - barWidth) {
				indexing = true;
			}
			if (indexing) {
				// Maps y to a cell with the same even split used in dispatchDraw: at 540 px
				// height, y = 100 gives 100/540*27 = 5, the letter F. The clamp keeps drags above
				// or below the view on A or #.
				int section = (int) (ev.getY() / getHeight() * ContactListAdapter.SECTIONS.length());
				section = Math.max(0, Math.min(ContactListAdapter.SECTIONS.length() - 1, section));
				setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					indexing = false;
				}
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
