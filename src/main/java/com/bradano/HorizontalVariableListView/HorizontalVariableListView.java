/*
 * Shows every item of a ListAdapter in one horizontally scrolling row, with no view recycling. The
 * view wraps a single horizontal LinearLayout. setAdapter moves the observer registration to the
 * new adapter and calls populate. Every data-set callback calls populate again, which clears the
 * row and asks the adapter for a fresh view per position.
 */
package com.bradano.HorizontalVariableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表，按适配器的顺序横向排列各项
 */
public class HorizontalVariableListView extends HorizontalScrollView {

	public enum SelectionMode {
		Single, Multiple
	}

	private final LinearLayout mContainer;
	private ListAdapter mAdapter;
	private SelectionMode mSelectionMode = SelectionMode.Single;

	/**
	 * Any change, invalidation, addition or removal rebuilds the whole row, so adapter edits only
	 * show up through these callbacks.
	 */
	private final DataSetObserverExtended mObserver = new DataSetObserverExtended() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}

		@Override
		public void onAdded() {
			populate();
		}

		@Override
		public void onRemoved() {
			populate();
		}
	};

	public HorizontalVariableListView(Context context) {
		this(context, null);
	}

	public HorizontalVariableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Width wraps content so the row grows to the sum of its item widths and the scroll view
		// can scroll it; height fills the scroll view.
		addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

	public void setSelectionMode(SelectionMode mode) {
		mSelectionMode = mode;
	}

	/** 各项在竖直方向上的对齐方式，如Gravity.CENTER */
	public void setEdgeGravityY(int gravity) {
		mContainer.setGravity(gravity);
	}

	private void populate() {
		mContainer.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// convertView is always null, so each rebuild gets newly created item views.
			mContainer.addView(mAdapter.getView(i, null, mContainer));
		}
	}
}
