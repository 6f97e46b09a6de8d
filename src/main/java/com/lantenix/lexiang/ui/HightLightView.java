/*
 * Draws a gray full-size mask with rounded transparent holes at each highlight rect, and places
 * its first child by margins taken from the first highlight entry. When onLayout reports a change,
 * drawMask builds a new mask bitmap and then positionFirstChild adjusts the child. onDraw paints
 * that bitmap, and the children are drawn after it. onMeasure takes the offered sizes whatever
 * their mode and measures the children against exact specs of those sizes.
 */
package com.lantenix.lexiang.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lantenix.lexiang.R;

import java.util.List;

public class HightLightView extends FrameLayout
{
	/**
	 * Built at the measured size on each changed layout; onDraw draws it, so a layout must come
	 * before the first draw.
	 */
	private Bitmap maskBitmap;
	private Paint maskPaint = new Paint();
	private ItemLayoutHelper maskHelper;
	private List<ItemLayoutHelper.ItemInfo> highlightRects;
	/**
	 * DST_OUT clears the destination where the source paints, so each round rect drawn with
	 * maskPaint erases gray to transparent instead of painting over it.
	 */
	private static final PorterDuffXfermode xfermode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_OUT);

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Only a changed layout rebuilds the mask, because drawMask allocates a new full-size
		// bitmap each time.
		if (changed)
		{
			drawMask();
			positionFirstChild();
		}
	}
	
	private void positionFirstChild() {
		int count  = getChildCount();
		if (0 < count)
		{
			View v = getChildAt(0);
			// The first child always takes the first highlight entry's margins, so highlightRects
			// needs at least one entry whenever a child exists.
			ItemLayoutHelper.ItemInfo ii = highlightRects.get(0);
			// The child was laid out with its old margins, so new ones need another layout pass.
			if (applyMargins(v, ii) != null)
			{
				v.requestLayout();
			}
		}
	}
	
	// Updates the child's params in place; returns null when nothing changed
	private FrameLayout.LayoutParams applyMargins(View v, ItemLayoutHelper.ItemInfo itemInfo) {
		LayoutParams lp = (LayoutParams) v.getLayoutParams();
		// The float margins are truncated by the int casts, so a margin of 12.7 compares and
		// stores as 12.
		if (lp.leftMargin != (int) itemInfo.margins.left || lp.topMargin != (int) itemInfo.margins.top
				|| lp.rightMargin != (int) itemInfo.margins.right
				|| lp.bottomMargin != (int) itemInfo.margins.bottom)
		{
			lp.leftMargin = (int) itemInfo.margins.left;
			lp.topMargin = (int) itemInfo.margins.top;
			lp.rightMargin = (int) itemInfo.margins.right;
			lp.bottomMargin = (int) itemInfo.margins.bottom;
			// Anchors right; a nonzero bottom margin adds BOTTOM and a zero one adds TOP, so
			// margins (0, 40, 16, 0) give RIGHT|TOP.
			lp.gravity = Gravity.RIGHT;
			if (0 != lp.bottomMargin)
			{
				lp.gravity |= Gravity.BOTTOM;
			} else
			{
				lp.gravity |= Gravity.TOP;
			}
			return lp;
		}
		return null;
	}
	
	private void drawMask() {
		maskBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskBitmap);
		int gray = getResources().getColor(R.color.gray);
		maskCanvas.drawColor(gray);
		maskPaint.setXfermode(xfermode);
		
		maskHelper.layoutItems();
		// punch rounded holes into the gray mask
		for (ItemLayoutHelper.ItemInfo rect : highlightRects)
		{
			// Corner radii of 6 pixels in x and y round each hole.
			maskCanvas.drawRoundRect(rect.rect, 6, 6, maskPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Children are drawn after onDraw, so they appear above the mask.
		canvas.drawBitmap(maskBitmap, 0, 0, null);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		setMeasuredDimension(w, h);
	}
	
	/**
	 * Only code can create this view, since no constructor takes an AttributeSet for inflation
	 * from XML.
	 */
	protected HightLightView(Context context)
	{
		super(context);
		// A FrameLayout skips onDraw unless told otherwise, and onDraw paints the mask.
		setWillNotDraw(false);
	}
}
