/*
 * Shows service prices grouped by category as one flat list, with a header label at the first row
 * of each of up to three groups. The constructor flattens the map's lists, in key iteration order,
 * into mList and records each group's size in integers. getItemViewType turns those sizes into
 * group start positions, and getView shows or hides the header based on that.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.entity.ShopPrice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopPriceAdapter extends BaseAdapter {
	
	Activity context;
	List<ShopPrice> mList = new ArrayList<ShopPrice>();
	Map<String, List<ShopPrice>> maps = new LinkedHashMap<String, List<ShopPrice>>();
	/**
	 * Size of each group in map order; prefix sums of these sizes give the first position of each
	 * group.
	 */
	List<Integer> integers = new ArrayList<Integer>();
	
	public ShopPriceAdapter(Activity context, Map<String, List<ShopPrice>> maps) {
		super();
		this.context = context;
		if(integers.size()>0){
			integers.clear();
		}
		// The map's iteration order sets both the row order and which header each group gets, so a
		// LinkedHashMap keeps the caller's insertion order.
		for(String string:maps.keySet()){
			mList.addAll(maps.get(string));
			integers.add(maps.get(string).size());
		}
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
	
	// 0, 1, 2: first item of each service group; -1: any other item
	@Override
	public int getItemViewType(int position) {
		
		// Example: group sizes [3,2,4] give type 0 at position 0, type 1 at 3, type 2 at 3+2=5,
		// and -1 everywhere else. The start of a fourth group gets no header.
		if(integers.size()>0)
		{
			// Position 0 is checked first, so if the first group is empty its zero start still
			// yields 0 rather than 1.
			if(position==0){
				return 0;
			}
			else if(position==integers.get(0)){
				return 1;
			}
			else if(integers.size()>1&&position==integers.get(0)+integers.get(1)){
				return 2;
			}
		}
		
		return -1;
	}
	
	static class Holder{
		TextView item_shop_price_top;
		TextView item_shop_price_text_1;
		TextView item_shop_price_text_2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_price, null);
			holder = new Holder();
			holder.item_shop_price_text_1 = (TextView) convertView.findViewById(R.id.item_shop_price_text_1);
			holder.item_shop_price_text_2 = (TextView) convertView.findViewById(R.id.item_shop_price_text_2);
			holder.item_shop_price_top = (TextView) convertView.findViewById(R.id.item_shop_price_top);
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		
		// Each type maps to a fixed header text; getItemViewType is re-evaluated per branch, which
		// gives the same result each time.
		if(getItemViewType(position)==0){
			holder.item_shop_price_top.setVisibility(View.VISIBLE);
			holder.item_shop_price_top.setText("更换/安装服务");
		}
		else if(getItemViewType(position)==1){
			holder.item_shop_price_top.setVisibility(View.VISIBLE);
			holder.item_shop_price_top.setText("维护/保养服务");
		}
		else if(getItemViewType(position)==2){
			holder.item_shop_price_top.setVisibility(View.VISIBLE);
			holder.item_shop_price_top.setText("扩展/增值服务");
		}
		else {
			holder.item_shop_price_top.setVisibility(View.GONE);
		}
		
		// Item name and price are joined with a fixed currency separator, and the content text
		// goes in the second line.
		holder.item_shop_price_text_1.setText(mList.get(position).getItem() + " : ￥ " + mList.get(position).getPrice());
		holder.item_shop_price_text_2.setText(mList.get(position).getContent());
		return convertView;
	}

}
