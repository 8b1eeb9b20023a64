/*
 * Draws a centred row of dots, one per page of the attached ViewPager, with the current page
 * highlighted. setViewPager installs a page-change listener that redraws on each selection. When
 * the adapter's page count changes, the caller must call notifyDataSetChanged so the dots are
 * remeasured and redrawn.
 */
package com.bradano.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager下方的圆点指示器
 */
public class PageIndicator extends View {

	private static final int FILL_COLOR = 0xFFFF8800;
	private static final int PAGE_COLOR = 0xFFCCCCCC;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4dp converted to pixels; density 2 gives a radius of 8px.
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// setOnPageChangeListener replaces any listener the pager already had, so the indicator
		// takes its single listener slot.
		view.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		invalidate();
	}

	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an exact height it asks for one dot's diameter plus padding, plus 1 to absorb
		// truncation: radius 8px with no padding gives 17.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		int current = mViewPager.getCurrentItem();
		float gap = mRadius * 3;
		// Dot centres are 3 radii apart, and the first is placed so the row is centred: width 200,
		// 3 dots, gap 24 gives centres at 76, 100 and 124.
		float x = (getWidth() - (count - 1) * gap) / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == current ? FILL_COLOR : PAGE_COLOR);
			canvas.drawCircle(x + i * gap, y, mRadius, mPaint);
		}
	}
}
