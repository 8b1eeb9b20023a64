/*
 * Feeds a grid of spec choices whose labels are the values of map, taken in map's key iteration
 * order, and highlights one cell as selected. The constructor picks the starting selection using
 * goods_spec and the keys of spec_not_open, and update moves it. getView paints each cell from
 * location and, when flag is nonzero, greys out keys that also appear in spec_not_open.
 */
package com.bradano.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.bike.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectGridAdapter extends BaseAdapter{

	Context context;
	Map<String, String> map;
	Map<String,String> goods_spec;
	Map<String,String> spec_not_open;
	ProductSelectAdapter mAdapter;
	/**
	 * Keys of map copied once in the constructor; grid position n shows map.get(keyList.get(n)).
	 */
	List<String> keyList = new ArrayList<String>();
	protected	ImageLoader	imageLoader = ImageLoader.getInstance();
	/**
	 * Keys of spec_not_open, empty when that map is null. They are used both to skip closed specs
	 * when choosing location and to grey cells in getView.
	 */
	List<String> kList = new ArrayList<String>();
	private int flag = 0;
	
	/**
	 * Index of the highlighted cell. It stays at 0 when no key qualifies in the constructor, so
	 * the first cell is highlighted by default.
	 */
	public int location;
	
	public SelectGridAdapter(Context context,Map<String,String> map,Map<String,String> goods_spec,Map<String,String> spec_not_open,int position) {
		this.context = context;
		this.map = map;
		this.spec_not_open = spec_not_open;
		if(spec_not_open!=null){
			for(String string:spec_not_open.keySet()){
				kList.add(string);
			}
		}		
		this.goods_spec = goods_spec;
		for(String string:map.keySet()){
			keyList.add(string);
		}
		
		// select the last open spec that is part of goods_spec
		for(int i=0;i<keyList.size();i++){
			for(String str:goods_spec.keySet()){
				if(str.equals(keyList.get(i))&&!kList.contains(str)){
					location = i;
				}
			}
		}
		
		// Any nonzero position turns on the greying of closed specs in getView; zero leaves them
		// styled like normal cells.
		flag = position;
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
	
	/**
	 * Called with the tapped index; notifyDataSetChanged redraws every cell so the old highlight
	 * is cleared.
	 */
	public void update(int location){
		this.location = location;
		notifyDataSetChanged();
	}
	
	static class Holder{
		TextView product_grid_select;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(null==convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_select, null);
			holder = new Holder();
			holder.product_grid_select = (TextView) convertView.findViewById(R.id.product_grid_select);
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}

		holder.product_grid_select.setText(map.get(keyList.get(position)));
		// Both branches set background and text colour, so a recycled view does not keep the
		// previous cell's styling.
		if(position!=location){
			holder.product_grid_select.setBackgroundResource(R.drawable.button_bg_btn);
			holder.product_grid_select.setTextColor(Color.parseColor("#999999"));
		}
		else {
			holder.product_grid_select.setBackgroundResource(R.drawable.shop_button_red);
			holder.product_grid_select.setTextColor(Color.parseColor("#ffffff"));
		}
		
		// Runs after the selection styling, so a closed spec is shown grey even when it sits at
		// location.
		if(flag!=0){
			if(kList.contains(keyList.get(position)))
			{
				holder.product_grid_select.setBackgroundResource(R.drawable.button_bg_btn_ccc);
				holder.product_grid_select.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		
		return convertView;
	}

}
