// Stand-in for AndroidPileLayout's PileLayout: a small working replacement written from its caller.
// It shows the adapter's items as a horizontal pile of equal cards: the front card in the middle,
// up to two cards on each side, smaller and behind it. The adapter is told displaying(0) when set,
// and a tap on a card brings that card to the front (displaying(pos) when it changes) and then
// reports onItemClick(view, pos).
package com.stone.pile.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PileLayout extends ViewGroup {

    /** The pile's adapter. */
    public static abstract class Adapter {
        /** Layout resource of one card. */
        public abstract int getLayoutId();

        /** Number of cards. */
        public abstract int getItemCount();

        /** Fills the card view for the position. */
        public abstract void bindView(View view, int position);

        /** The card at the position is now in front. */
        public void displaying(int position) {
        }

        /** The card at the position was tapped. */
        public void onItemClick(View view, int position) {
        }
    }

    private static final int SIDE_CARDS = 2;
    private static final float CARD_WIDTH_RATIO = 0.6f;
    private static final float SCALE_STEP = 0.1f;

    private Adapter adapter;
    private int front;
    private int cardWidth;
    private int cardHeight;

    public PileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        front = 0;
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            final View card = inflater.inflate(adapter.getLayoutId(), this, false);
            adapter.bindView(card, position);
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardTapped(card, position);
                }
            });
            addView(card);
        }
        arrange();
        if (count > 0) {
            adapter.displaying(0);
        }
    }

    private void onCardTapped(View card, int position) {
        if (adapter == null) {
            return;
        }
        if (position != front) {
            front = position;
            arrange();
            requestLayout();
            adapter.displaying(position);
        }
        adapter.onItemClick(card, position);
    }

    /** Scales, stacks (front card on top) and shows or hides the cards around the front one. */
    private void arrange() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(i - front);
            child.setVisibility(distance <= SIDE_CARDS ? VISIBLE : INVISIBLE);
            float scale = 1f - SCALE_STEP * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationZ(-distance);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = Math.round(300 * getResources().getDisplayMetrics().density);
        }
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        cardWidth = Math.round(innerWidth * CARD_WIDTH_RATIO);

        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            cardHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        } else {
            cardHeight = cardWidth * 4 / 3;
            height = cardHeight + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                cardHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
            }
        }
        int cardWidthSpec = MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY);
        int cardHeightSpec = MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cardWidthSpec, cardHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = (r - l) - getPaddingLeft() - getPaddingRight();
        int centerLeft = getPaddingLeft() + (innerWidth - cardWidth) / 2;
        int step = (innerWidth - cardWidth) / (2 * SIDE_CARDS);
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            int left = centerLeft + (i - front) * step;
            getChildAt(i).layout(left, top, left + cardWidth, top + cardHeight);
        }
    }
}
