/*
 * Draws a scrollable row of text tabs for a ViewPager and keeps it in step with paging.
 * setViewPager must be called first: it adds a page listener that stores the scroll position and
 * offset, and then notifyDataSetChanged builds one TextView per page title. onDraw reads the
 * stored position and offset to slide the underline between two tabs while a page is being
 * dragged, and onPageSelected recolors the tabs and centers the chosen one.
 */
package com.lantenix.lexiang.commonlib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page title of its adapter. Tapping a tab shows its
 * page; paging moves the underline and scrolls the selected tab into view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_COLOR = Color.parseColor("#d53236");
	private static final int NORMAL_COLOR = Color.parseColor("#333333");

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private ViewPager pager;
	private int currentPosition = 0;
	private float currentOffset = 0f;
	private final int indicatorHeight;
	private final int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tab row stretch to the strip's width when the tabs are narrower than it.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// A ViewGroup skips onDraw by default; without this line the underline would never appear.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(2);
		tabPadding = dp(14);
		indicatorPaint.setColor(SELECTED_COLOR);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(int value) {
		// The result is cut down to a whole pixel, so dp(2) at density 1.5 gives 3.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		// Guards against adding a second listener to the same pager.
		if (this.pager == pager) {
			// Already following this pager: only the tabs are rebuilt.
			notifyDataSetChanged();
			return;
		}
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Called on every frame of a drag; onDraw blends from tab position toward position
				// + 1 by the offset.
				currentPosition = position;
				currentOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabStyles(position);
				scrollToChild(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the adapter's page titles. */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// Needs a pager with an adapter; calling this before setViewPager has no pager to read.
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		currentPosition = pager.getCurrentItem();
		currentOffset = 0f;
		updateTabStyles(currentPosition);
	}

	private void updateTabStyles(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	private void scrollToChild(int position) {
		View child = tabsContainer.getChildAt(position);
		if (child != null) {
			// Centers the tab: a tab at left 300 and width 100 in a strip 400 wide gives scroll
			// 300 - 150 = 150; a result below 0 is raised to 0.
			smoothScrollTo(Math.max(0, child.getLeft() - (getWidth() - child.getWidth()) / 2), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabsContainer.getChildCount() == 0) {
			return;
		}
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentOffset > 0f && next != null) {
			// Linear blend: tab 0..100, next tab 100..180 and offset 0.25 give left 25 and right
			// 120.
			left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
			right = currentOffset * next.getRight() + (1f - currentOffset) * right;
		}
		int height = getHeight();
		// The underline is indicatorHeight pixels tall and runs along the bottom edge of the
		// strip.
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
