/*
 * Each row of the list gets a gap below it as tall as the divider's intrinsic height. onDraw then
 * paints the divider into that gap for every visible child except the last, inset from the left by
 * the padding given.
 */
package com.belronor.android.weather.ui.adapter.locationsearch;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider under each row of a locations list but the last, indented from the left.
 */
public class LocationItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final float mLeftPadding;

    public LocationItemDecoration(Drawable divider, float leftPadding) {
        mDivider = divider;
        mLeftPadding = leftPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gap is reserved for every row, the last included, though no divider is drawn under
        // the last one.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Loops over the attached children only, so the one skipped is the last visible row.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            // Left edge is the list's left padding plus the rounded indent, so paddingLeft 16 and
            // leftPadding 72.4 give 88; the right edge stops at the right padding.
            mDivider.setBounds(parent.getPaddingLeft() + Math.round(mLeftPadding), top,
                    parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }
    }
}
