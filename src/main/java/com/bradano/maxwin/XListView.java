/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer. onTouchEvent turns
 * vertical drags into header height or footer bottom padding, scaled down by OFFSET_RADIO. On
 * release it either starts a refresh or load through IXListViewListener or animates back. A
 * Scroller, stepped in computeScroll, runs the animation, and mScrollBackHeader picks whether the
 * header or the footer is moving. Callers must call stopRefresh or stopLoadMore when their load
 * ends, or the list stays in the loading state.
 */
package com.bradano.maxwin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.bradano.bike.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView {

	/** 刷新、加载更多的回调，id区分同一个监听者的不同列表 */
	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	/**
	 * Shared by header and footer: normal, ready to release, and loading.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/**
	 * Scroll-back animation time in milliseconds.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer bottom padding, in pixels, that a pull must pass before a release loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this, so a 90 px drag changes the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private Scroller mScroller;
	/**
	 * True while the Scroller is animating the header height, false while it animates the footer
	 * padding.
	 */
	private boolean mScrollBackHeader;
	/**
	 * -1 means no drag in progress; the next touch event will reset it.
	 */
	private float mLastY = -1;
	private IXListViewListener mListener;
	/**
	 * Passed back to the listener so one listener can serve several lists.
	 */
	private int mId;

	private View mHeaderView, mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * The header's natural height from its layout, read before it is collapsed; growing past it
	 * makes a release trigger a refresh.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;

	private View mFooterView, mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	/**
	 * Set while a load-more runs, so another pull or click cannot start a second one.
	 */
	private boolean mPullLoading;
	/**
	 * Makes sure the footer is added only on the first setAdapter call.
	 */
	private boolean mIsFooterReady;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Must be read before setHeaderHeight(0) below, which overwrites the same layout height.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Added unselectable and with no data, so it takes list position 0.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 保证加载更多的footer只添加一次，且在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		mListener = l;
		mId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE; the header height is still driven by setHeaderHeight.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Clears any earlier loading flag, so re-enabling starts from the normal state.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			// Tapping the footer starts a load just as a pull past the threshold does.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// With mPullRefreshing now false, the reset animates the header all the way to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// Only the text changes here; any leftover footer padding is animated away on the next
			// release.
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime() {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
	}

	private void setHeaderState(int state) {
		// Skips the redraw when the state does not change; this relies on mHeaderState always
		// being kept current.
		if (state == mHeaderState) {
			return;
		}
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns 180 degrees when a release would refresh and points back down otherwise.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
		mHeaderState = state;
	}

	/**
	 * Keeps no stored state and has no early return, so it redraws on every drag step.
	 */
	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The loading state shows the normal text string, but that text is hidden by the line
		// above.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped so a drag up past zero never gives a negative height.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setFooterBottom(int bottom) {
		// Clamped at 0 in the same way as the header height.
		mFooterView.setPadding(0, 0, 0, Math.max(0, bottom));
	}

	private void updateHeaderHeight(float delta) {
		// For example, a 30 px finger move scaled to 16.7 becomes 16 after the cast and is added
		// to the current height.
		setHeaderHeight((int) delta + getHeaderHeight());
		// During a refresh the header stays in the loading state however far it is dragged.
		if (!mPullRefreshing) {
			setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		int bottom = mFooterView.getPaddingBottom() + (int) delta;
		if (!mPullLoading) {
			// For example, padding 40 plus a delta of 15 gives 55, which is over 50, so the footer
			// shows ready.
			setFooterState(bottom > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottom(bottom);
	}

	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Nothing to animate when the header is collapsed, or while a refresh runs and the header
		// is not taller than its natural height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		// While refreshing, it settles at the natural height. For example, from 150 with
		// mHeaderHeight 60 it scrolls by -90 to 60; otherwise it returns to 0.
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScrollBackHeader = true;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// Triggers computeScroll, which steps the animation.
		invalidate();
	}

	private void resetFooterHeight() {
		int bottom = mFooterView.getPaddingBottom();
		if (bottom > 0) {
			mScrollBackHeader = false;
			// Animates the padding from its current value down to 0.
			mScroller.startScroll(0, bottom, 0, -bottom, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Guards against a second load from a pull and a tap together.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore(mId);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event seen may not be ACTION_DOWN, so the position is seeded here to avoid a
		// jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only while the top row is showing, and either the header is already
			// open or the finger is moving down, so a move up can shrink an open header.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
				// Negated because pulling up gives a negative delta but should add footer padding.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ends the drag so the next gesture seeds a fresh position.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Refresh starts only once, and only if the header was pulled past its natural
				// height.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null) {
						mListener.onRefresh(mId);
					}
				}
				// Runs whether or not a refresh started: it collapses the header, or settles it at
				// its natural height.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Load starts only if the footer padding passed PULL_LOAD_MORE_DELTA.
				if (mEnablePullLoad && mFooterView.getPaddingBottom() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Always passes the event on, so normal list scrolling still works during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current value to whichever target mScrollBackHeader
		// selects, then asks for another frame until the scroll finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBackHeader) {
				setHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterBottom(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
