/*
 * Shows a cart split into groups, one row per map key, each with an area heading, a select-all box
 * and a nested swipe list driven by a CartAdapter. Group order comes from keyList, copied from the
 * map's keys once in the constructor. Both adapters share the same map and total-price label, so
 * checks made in either are summed across all groups. Taps on an item's right part are passed up
 * with both the group index and the item index.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.entity.Cart;
import com.bradano.entity.City;
import com.bradano.widget.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CartListAdapter extends BaseAdapter {
	Context context;
	Map<String, List<Cart>> map = new LinkedHashMap<String, List<Cart>>();
	Map<String, City> cityMap = new LinkedHashMap<String, City>();
	List<String> keyList = new ArrayList<String>();
	int width = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	TextView shop_cart_all_money;
	TextView shop_cart_check_number;

	public CartListAdapter(Activity context, Map<String, List<Cart>> map, Map<String, City> cityMap, int width, TextView shop_cart_all_money,TextView shop_cart_check_number) {
		this.context = context;
		this.map = map;
		this.cityMap = cityMap;
		this.width = width;
		this.shop_cart_all_money = shop_cart_all_money;
		this.shop_cart_check_number = shop_cart_check_number;
		// Keys are copied in the map's iteration order, which is insertion order for a
		// LinkedHashMap, so position n maps to the nth key.
		for (String key : map.keySet()) {
			this.keyList.add(key);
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
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		double money = 0;
		for (List<Cart> carts : map.values()) {
			for (Cart cart : carts) {
				if(cart.check){
					money = money + Double.parseDouble(cart.getGoods_price())*Integer.parseInt(cart.getGoods_num());
				}
			}
		}
		shop_cart_all_money.setText("￥" + money);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final int location = position;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cart, null);
			holder = new Holder();
			holder.item_cart_listview = (SwipeListView) convertView.findViewById(R.id.item_cart_listview);
			holder.item_cart_text = (TextView) convertView.findViewById(R.id.item_cart_text);
			holder.item_cart_all_select = (CheckBox) convertView.findViewById(R.id.item_cart_all_select);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A key with no City gives a NullPointerException here, which is caught and printed,
		// leaving the heading text unchanged.
		try {
			if (cityMap.get(keyList.get(position)).getArea_name()!= null) {
				holder.item_cart_text.setText(cityMap.get(keyList.get(position)).getArea_name());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Integer division comes first, then rounding. Width 720 gives 72000/480 = 150, times 1.5
		// = 225, plus 0.5 truncates to 225. Width 1080 gives 225 * 1.5 = 337.5, which rounds to
		// 338.
		int rightWidth = (int) (width * 100 / 480 * 1.5 + 0.5);
		holder.item_cart_listview.setRightViewWidth(rightWidth);

		// A new child adapter is made on each bind. It gets the whole map so its total matches
		// this one.
		CartAdapter mAdapter = new CartAdapter(context, map.get(keyList.get(position)), holder.item_cart_listview.getRightViewWidth(),shop_cart_all_money,shop_cart_check_number,map);
		holder.item_cart_listview.setAdapter(mAdapter);

		// The listener is detached first so that setting the box from the data does not run the
		// select-all logic.
		holder.item_cart_all_select.setOnCheckedChangeListener(null);
		// The box stays checked unless some item in the group is unchecked; an empty group shows
		// as checked.
		holder.item_cart_all_select.setChecked(true);
		for (Cart cart : map.get(keyList.get(location))) {
			if(!cart.check){
				holder.item_cart_all_select.setChecked(false);
			}
		}
		
		holder.item_cart_all_select.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Every item in every group is cleared first, so checking one group deselects all
				// others and only one group is selected at a time.
				for (List<Cart> carts : map.values()) {
					for (Cart cart : carts) {
						cart.check = false;
					}
				}
				
				if(isChecked){
					for (Cart cart : map.get(keyList.get(location))) {
						cart.check = true;
					}
				}else {
					for (Cart cart : map.get(keyList.get(location))) {
						cart.check = false;
					}
				}
				// Redraws the groups, which rebuilds each nested list, and updates the total.
				notifyDataSetChanged();
			}
		});
		
		mAdapter.setOnRightItemClickListener(new CartAdapter.onRightItemClickListener() {

			@Override
			public void onRightItemClick(View v, int position) {
				if (mListener != null) {
					mListener.onRightItemClick(v, location, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * groupPosition is the index into keyList; childPosition is the index within that group's
	 * list.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int groupPosition, int childPosition);
	}

	private onRightItemClickListener mListener = null;

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	static class Holder {
		SwipeListView item_cart_listview;
		TextView item_cart_text;
		CheckBox item_cart_all_select;
	}

}
