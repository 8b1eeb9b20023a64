/*
 * Lists goods consultation entries, each showing the asker's name taken from their email, the
 * formatted time, the question text and the goods name. Rows are recycled through a Holder stored
 * in the view's tag, and the caller's list is read directly.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.entity.Refer;
import com.bradano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共---商品详情--商品咨询列表
 */
public class ReferAdapter extends BaseAdapter {
	List<Refer> list = new ArrayList<Refer>();
	Context context;

	public ReferAdapter(Context context, List<Refer> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_refer, null);
			holder = new Holder();
			holder.item_refer_name = (TextView) convertView
					.findViewById(R.id.item_refer_name);
			holder.item_refer_time = (TextView) convertView
					.findViewById(R.id.item_refer_time);
			holder.item_refer_content = (TextView) convertView
					.findViewById(R.id.item_refer_content);
			holder.item_refer_product = (TextView) convertView
					.findViewById(R.id.item_refer_product);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Removes everything from the last "@" to the end, so an email shows only the part before
		// it. Text without "@" is shown unchanged.
		holder.item_refer_name.setText(list.get(position).getEmail()
				.replaceAll("@[^@]*$", ""));
		// consult_addtime must be numeric text, or Long.parseLong throws NumberFormatException.
		holder.item_refer_time.setText(Utils.getStringFromLong((Long
				.parseLong(list.get(position).getConsult_addtime()))));
		holder.item_refer_content.setText(list.get(position)
				.getConsult_content());
		holder.item_refer_product.setText(list.get(position).getCgoods_name());
		return convertView;
	}

	static class Holder {
		TextView item_refer_name, item_refer_time, item_refer_content,
				item_refer_product;
	}

}
