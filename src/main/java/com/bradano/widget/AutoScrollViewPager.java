/*
 * Pages forward every mInterval milliseconds by posting a self-rescheduling Runnable on a Handler,
 * wrapping from the last page to the first. mAutoScroll records whether scrolling was requested,
 * so reattaching to a window resumes it, while detaching removes the pending task.
 */
package com.bradano.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 定时自动翻页的ViewPager，到最后一页后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

	private long mInterval = 3000;
	private boolean mAutoScroll;
	private final Handler mHandler = new Handler();
	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// The modulo wraps: with 3 pages, page 2 goes to 0. Empty or single-page adapters
				// are skipped, but the task still reschedules.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		// Takes effect from the next scheduled step; a task already posted keeps its old delay.
		mInterval = interval;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing first keeps repeated calls from stacking several tasks, which would page faster
		// than the interval.
		mHandler.removeCallbacks(mScrollTask);
		mHandler.postDelayed(mScrollTask, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScrollTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			mHandler.removeCallbacks(mScrollTask);
			mHandler.postDelayed(mScrollTask, mInterval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
