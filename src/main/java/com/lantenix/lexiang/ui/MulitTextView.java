/*
 * Text view that keeps its measured width but replaces its height: the line count times the font's
 * ascent-to-descent height, plus line spacing extra and compound padding. The line count is the
 * text's single-line width divided by the screen width minus 69 dp. It needs an Activity context,
 * because measureTextHeight casts context to reach the window manager.
 */
package com.lantenix.lexiang.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lantenix.lexiang.util.SystemUtils;

public class MulitTextView extends TextView
{
	private Context context=null;

	public MulitTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.context=context;
	}

	public MulitTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context=context;
	}

	public MulitTextView(Context context)
	{
		super(context);

		this.context=context;
	}
	
	private float measureTextHeight(String text,float extra)
	{
		int screenWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		float textWidth=(float)screenWidth-SystemUtils.dpToPx(context, 69);
		// A 900 px text on a 720 px screen with 69 dp = 138 px leaves 582 px per line, so
		// ceil(1.55) gives 2 lines.
		int numLines =(int)Math.ceil(this.getPaint().measureText(text)/textWidth);
		float rowHeight = (this.getPaint().getFontMetrics().descent-this.getPaint().getFontMetrics().ascent);
		return numLines*rowHeight+extra+0.5f;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Empty text or a missing layout keeps the height that super measured.
		if (getLayout() == null || this.getText().toString().equals("")) {
            return;
        }
		
		float extras = this.getLineSpacingExtra();

		int height=(int) measureTextHeight(this.getText().toString(),extras)+getCompoundPaddingTop()+getCompoundPaddingBottom();
		setMeasuredDimension(getMeasuredWidth(),height);
	}
}
