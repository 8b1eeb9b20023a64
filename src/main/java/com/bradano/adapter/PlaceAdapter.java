/*
 * List adapter for picking a delivery province or city. Each row shows the area name and one of
 * two icons, chosen by the City's select flag. Rows are reused through a Holder in the tag.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.entity.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情 -- 配送地址 省份/城市列表
 */
public class PlaceAdapter extends BaseAdapter {
	Context context;
	/**
	 * Replaced by the constructor's list; toggling select on those City objects changes the icons
	 * on the next bind.
	 */
	List<City> mList = new ArrayList<City>();

	public PlaceAdapter(Context context, List<City> mList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
			holder = new Holder();
			holder.place_select_image = (ImageView) convertView.findViewById(R.id.place_select_image);
			holder.place_select_text = (TextView) convertView.findViewById(R.id.place_select_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.place_select_text.setText(mList.get(position).getArea_name());
		// Both branches set an icon, so a recycled row never keeps the icon of the city it showed
		// before; select true uses the _2 drawable, false the _1 drawable.
		if (mList.get(position).select) {
			holder.place_select_image.setImageResource(R.drawable.product_detial_select_place_list_ico_2);
		} else {
			holder.place_select_image.setImageResource(R.drawable.product_detial_select_place_list_ico_1);
		}
		return convertView;
	}

	static class Holder {
		ImageView place_select_image;
		TextView place_select_text;
	}
}
