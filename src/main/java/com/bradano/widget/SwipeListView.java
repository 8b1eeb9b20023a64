/*
 * Lets the user drag a list row left to reveal a right-hand panel mRightViewWidth pixels wide by
 * scrolling the row's own content. handleSwipe runs from both the intercept and touch paths. It
 * records the down point and, once per gesture after the touch slop, decides whether the motion is
 * horizontal; it then drives the touched row's scrollX and snaps it open or shut on release. At
 * most one row stays open, because mShownView is reset when a touch lands on another row.
 */
package com.bradano.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.bradano.bike.R;

/**
 * 左滑显示右侧按钮的ListView：每项的根布局横向排列左右两部分，右侧宽度为rightViewWidth
 */
public class SwipeListView extends ListView {

	private int mRightViewWidth;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mSwiping, mDecided;
	private int mStartScroll;
	private View mTouchView, mShownView;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		mRightViewWidth = (int) a.getDimension(R.styleable.swipelistviewstyle_right_width, 0);
		a.recycle();
	}

	public void setRightViewWidth(int width) {
		mRightViewWidth = width;
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 嵌在ListView等不限高度的容器中时全部展开
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Uses a size that fits inside MeasureSpec's size bits without reaching the mode bits,
			// so AT_MOST lets the list lay out every row.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once swiping starts, returning true here takes the events from the child row, and later
		// moves arrive at onTouchEvent.
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onTouchEvent(ev);
	}

	/** 处理横向滑动，返回true表示事件已被消费（可重复调用，按按下点计算位移） */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mDecided = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			// getChildAt counts only on-screen rows, hence the subtraction; a touch on empty space
			// leaves mTouchView null.
			mTouchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			if (mShownView != null && mShownView != mTouchView) {
				mShownView.scrollTo(0, 0);
				mShownView = null;
			}
			// Starting from the row's current scroll lets an open row be dragged shut: open at
			// 120, a 50px move right gives 70.
			mStartScroll = mTouchView == null ? 0 : mTouchView.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mTouchView == null || mRightViewWidth <= 0) {
				return false;
			}
			float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
			// The direction is fixed once, at the first move past the slop; a tie counts as
			// vertical.
			if (!mDecided && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
				mDecided = true;
				mSwiping = Math.abs(dx) > Math.abs(dy);
				if (mSwiping) {
					// The list gets a cancel so it drops its pending press or scroll for this
					// gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (mSwiping) {
				// Clamped between 0 and the panel width: width 120 and dx -200 from closed gives
				// 120.
				mTouchView.scrollTo(Math.max(0, Math.min(mRightViewWidth, mStartScroll - (int) dx)), 0);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				mSwiping = false;
				// Snaps open only past halfway: width 120 needs a scrollX over 60.
				boolean show = mTouchView.getScrollX() > mRightViewWidth / 2;
				mTouchView.scrollTo(show ? mRightViewWidth : 0, 0);
				mShownView = show ? mTouchView : null;
				return true;
			}
			return false;
		}
		return false;
	}
}
