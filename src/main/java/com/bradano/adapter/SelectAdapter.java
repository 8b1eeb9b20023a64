/*
 * Shows one row per specification attribute, with its name and the name of its currently checked
 * value. Positions map to attributes through keyList, a copy of the map's keys taken in the
 * constructor. For each row, the value map is scanned for entries whose checked flag is "1".
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.entity.Attrs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情-----规格一级页面列表
 */
public class SelectAdapter extends BaseAdapter {
	Map<String, Attrs> map = new HashMap<String, Attrs>();
	Context context;
	List<String> keyList = new ArrayList<String>();

	public SelectAdapter(Context context, Map<String, Attrs> map) {
		this.context = context;
		this.map = map;
		if (keyList.size() > 0)
			keyList.clear();
		for (String key : map.keySet()) {
			keyList.add(key);
		}
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return map.get(keyList.get(position));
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
					R.layout.item_goods_select, null);
			holder = new Holder();
			holder.select_name = (TextView) convertView
					.findViewById(R.id.select_name);
			holder.select_attr = (TextView) convertView
					.findViewById(R.id.select_attr);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.select_name.setText(map.get(keyList.get(position)).getName());
		List<String> list = new ArrayList<String>();
		// Stays -1 when no value is checked, which leaves the attribute text empty.
		int p = -1;
		// Copies the value keys in order so that an index i can be turned back into a key.
		for (String key : map.get(keyList.get(position)).getValue().keySet()) {

			list.add(key);
		}
		// Later matches overwrite earlier ones. With checked flags "0", "1", "1", the third value
		// is shown.
		for (int i = 0; i < map.get(keyList.get(position)).getValue().values()
				.size(); i++) {
			if (map.get(keyList.get(position)).getValue().get(list.get(i))
					.getChecked().equals("1")) {
				p = i;
			}
		}
		if (p != -1) {
			holder.select_attr.setText(map.get(keyList.get(position))
					.getValue().get(list.get(p)).getAttr_value_name());

		} else {
			holder.select_attr.setText("");
		}

		return convertView;
	}

	static class Holder {
		TextView select_name, select_attr;
	}

}
