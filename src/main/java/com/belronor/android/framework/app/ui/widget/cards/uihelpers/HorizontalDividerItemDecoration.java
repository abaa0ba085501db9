/*
 * Reserves a gap of the divider's height under every list row and fills that gap with a rectangle
 * of the divider's colour, inset by the left and right margins. Builder turns resource ids into a
 * colour and pixel sizes using its context, and build hands these to the private constructor. Any
 * value left unset stays 0: with no size there is no gap and no line, and with no colour the paint
 * is fully transparent.
 */
package com.belronor.android.framework.app.ui.widget.cards.uihelpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of a color and height under each row of a list, with margins at its ends.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mSize;
    private final int mLeftMargin;
    private final int mRightMargin;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mLeftMargin = builder.mLeftMargin;
        mRightMargin = builder.mRightMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the gap sits below each row, the last row included.
        outRect.set(0, 0, 0, mSize);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle covers the gap reserved in getItemOffsets. For example, a child whose
            // bottom is at 200 with a size of 2 fills from 200 to 202, horizontally from the left
            // margin to the parent's width less the right margin.
            canvas.drawRect(mLeftMargin, child.getBottom(), parent.getWidth() - mRightMargin, child.getBottom() + mSize, mPaint);
        }
    }

    /**
     * Makes a divider from resources.
     */
    public static class Builder {
        private final Context mContext;
        private int mColor;
        private int mSize;
        private int mLeftMargin;
        private int mRightMargin;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder colorResId(int colorId) {
            mColor = ContextCompat.getColor(mContext, colorId);
            return this;
        }

        public Builder sizeResId(int sizeId) {
            // getDimensionPixelSize rounds to whole pixels and gives at least one pixel for any
            // nonzero dimension.
            mSize = mContext.getResources().getDimensionPixelSize(sizeId);
            return this;
        }

        public Builder marginResId(int leftMarginId, int rightMarginId) {
            mLeftMargin = mContext.getResources().getDimensionPixelSize(leftMarginId);
            mRightMargin = mContext.getResources().getDimensionPixelSize(rightMarginId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
