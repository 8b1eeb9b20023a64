/*
 * Shows one row per goods specification group, each with a title and a GridView of that group's
 * values backed by a new SelectGridAdapter. Row order follows keyList, taken from spec_value's key
 * order at construction, and titles come from spec_name under the same keys. A tap in a grid marks
 * the value through that grid's adapter and reports the row and value index to the onProductSelect
 * listener. The exception is a tap outside the first row on a value whose key is listed in
 * spec_not_open.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bradano.bike.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品详解-----规格二级页面列表
 */
public class ProductSelectAdapter extends BaseAdapter {
	Context context;
	Map<String, String> spec_name;
	Map<String, Map<String, String>> spec_value;
	Map<String, String> goods_spec;// 所有spec_id集合的数据
	/**
	 * Holds value keys that cannot be chosen. When it is null, no row checks against it.
	 */
	Map<String, String> spec_not_open;
	List<String> keyList = new ArrayList<String>();
	/**
	 * Shared by all rows and rebuilt on each tap. It holds the tapped group's value keys in map
	 * order so that position2 can be turned into a key.
	 */
	List<String> valueKeyList = new ArrayList<String>();
	int last;

	// 接口
	private onProductSelect mListener = null;

	public ProductSelectAdapter(Context context,
			Map<String, String> spec_name,
			Map<String, Map<String, String>> spec_value,
			Map<String, String> goods_spec, Map<String, String> spec_not_open) {
		this.context = context;
		this.spec_name = spec_name;
		this.spec_value = spec_value;
		this.goods_spec = goods_spec;
		for (String key : spec_value.keySet()) {
			keyList.add(key);
		}
		this.spec_not_open = spec_not_open;
	}

	@Override
	public int getCount() {
		return spec_name.size();
	}

	@Override
	public Object getItem(int position) {
		return spec_name.keySet();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_product_select, null);
			holder = new Holder();
			holder.item_product_select_grid = (GridView) convertView
					.findViewById(R.id.item_product_select_grid);
			holder.item_product_select_title = (TextView) convertView
					.findViewById(R.id.item_product_select_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.item_product_select_title.setText(spec_name.get(keyList
				.get(position)));
		// A new grid adapter is made each time the row is bound, and the click listener below
		// updates this instance.
		final SelectGridAdapter mAdapter = new SelectGridAdapter(context,
				spec_value.get(keyList.get(position)), goods_spec,
				spec_not_open, position);
		holder.item_product_select_grid.setAdapter(mAdapter);
		holder.item_product_select_grid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position2, long id) {

						// Here position is the outer row index, and position2 is the tapped cell
						// in that row's grid.
						if (valueKeyList.size() > 0)
							valueKeyList.clear();
						for (String key : spec_value.get(keyList.get(position))
								.keySet()) {
							valueKeyList.add(key);
						}

						if (spec_not_open != null) {
							// The first group is always selectable. Only later groups are checked
							// against spec_not_open.
							if (position == 0) {

								mAdapter.update(position2);
								if (mListener != null)
									mListener.onProductSelectItem(parent,
											position, position2);// 执行点击事件
							} else {

								// If the tapped cell's key is in spec_not_open, nothing is updated
								// and the listener is not called.
								if (spec_not_open.containsKey(
										valueKeyList.get(position2))) {

									System.out.println("不可选属性");

								} else {

									mAdapter.update(position2);
									if (mListener != null)
										mListener.onProductSelectItem(parent,
												position, position2);// 执行点击事件
								}

							}

						} else {
							mAdapter.update(position2);
							if (mListener != null)
								mListener.onProductSelectItem(parent, position,
										position2);// 执行点击事件
						}

					}

				});

		return convertView;
	}

	/**
	 * Receives the tapped grid, the group's row index and the value index within that group.
	 */
	public interface onProductSelect {
		public void onProductSelectItem(View v, int position, int position2);
	}

	public void setOnProductSelect(onProductSelect listener) {
		this.mListener = listener;
	}

	static class Holder {
		TextView item_product_select_title;
		GridView item_product_select_grid;
	}

}
