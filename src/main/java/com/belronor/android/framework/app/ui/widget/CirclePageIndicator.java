/*
 * Draws one circle per page of the pager's adapter in a row centred in the view, outlined for
 * every page but the selected one, which is filled. setViewPager registers the indicator as the
 * pager's page-change listener and reads its current item. From then on onPageSelected stores the
 * new page and redraws. All three pager callbacks are passed on to the listener given to
 * setOnPageChangeListener, when there is one. Until a pager with an adapter is set, nothing is
 * drawn.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.belronor.android.weather.R;

import javax.annotation.Nullable;

/**
 * A row of circles, one per page of a pager, the current page's filled. It follows the pager and
 * hands the pager's page changes on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    @Nullable
    private ViewPager mViewPager;
    @Nullable
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = getResources().getDimension(R.dimen.page_indicator_radius);
        mPagePaint.setStyle(Paint.Style.STROKE);
        // The stroke is a third of the radius wide, so the other pages show as rings while the
        // current page's paint keeps the default fill style in the same colour.
        mPagePaint.setStrokeWidth(mRadius / 3);
        mPagePaint.setColor(ContextCompat.getColor(context, R.color.page_indicator));
        mCurrentPaint.setColor(ContextCompat.getColor(context, R.color.page_indicator));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // The pager's current item is read here because onPageSelected reports only later changes.
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A missing pager or adapter counts as zero pages, so the loop below draws nothing.
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        // Circle centres are three radii apart, which leaves one radius of space between
        // neighbouring circles.
        float step = mRadius * 3;
        // This is the first circle's centre, chosen so the row is centred. For example, a width of
        // 300 with radius 10 and 4 pages gives step 30 and left = (300 - 90) / 2 = 105, so the
        // centres fall at 105, 135, 165 and 195.
        float left = (getWidth() - step * (count - 1)) / 2;
        for (int page = 0; page < count; page++) {
            canvas.drawCircle(left + page * step, getHeight() / 2f, mRadius, page == mCurrentPage ? mCurrentPaint : mPagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page is stored before invalidate so that the redraw fills the newly selected circle.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
