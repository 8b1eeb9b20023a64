/*
 * Binds a list of Integral records to list rows, one inflated item_integral view per entry,
 * showing its remark, update time and signed price. getView reuses recycled row views through a
 * tagged Holder, so each layout lookup runs once per inflated view and not once per bind.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.entity.Integral;

import java.util.ArrayList;
import java.util.List;

public class IntegralAdapter extends BaseAdapter {
	/**
	 * Replaced by the list given to the constructor, so the initial empty list is only a
	 * placeholder; the adapter reads the caller's list directly, and the caller must pass a
	 * non-null list or getCount throws.
	 */
	List<Integral> mList = new ArrayList<Integral>();
	Context context;

	public IntegralAdapter(Context context, List<Integral> mList) {
		super();
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// views are cached in a Holder stored as the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_integral, null);
			holder = new Holder();
			holder.item_integral_name = (TextView) convertView
					.findViewById(R.id.item_integral_name);
			holder.item_integral_time = (TextView) convertView
					.findViewById(R.id.item_integral_time);
			holder.item_integral_feng = (TextView) convertView
					.findViewById(R.id.item_integral_feng);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Each bind rewrites every field, so no text is left over from the entry a recycled row
		// last showed.
		holder.item_integral_name.setText(mList.get(position).getRemark());
		holder.item_integral_time.setText(mList.get(position).getUpdate_time());
		// A price that already has a minus sign is shown as is, and any other price gets a plus
		// sign, e.g. "-20" stays "-20" and "15" becomes "+15"; a null price would throw here.
		if (mList.get(position).getPrice().contains("-")) {
			holder.item_integral_feng
					.setText(mList.get(position).getPrice());
		} else {
			holder.item_integral_feng.setText("+"
					+ mList.get(position).getPrice());
		}

		return convertView;
	}

	static class Holder {
		TextView item_integral_name, item_integral_time, item_integral_feng;
	}

}
