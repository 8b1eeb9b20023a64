/*
 * Browsing-history rows reuse the product list row layout and binding unchanged, adding nothing to
 * ProductListAdapter.
 */
package com.bradano.adapter;

import android.content.Context;

import com.bradano.entity.Goods;

import java.util.List;

/**
 * 浏览历史: 与商品列表同样的行
 */
public class HistoryAdapter extends ProductListAdapter {

	public HistoryAdapter(Context context, List<Goods> mList) {
		super(context, mList);
	}
}
