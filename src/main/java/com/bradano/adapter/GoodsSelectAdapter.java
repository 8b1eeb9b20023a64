/*
 * Lists filter choices, either attribute values or brands, each with a flag that is shown when the
 * entry's checked value is "1". The constructor copies each map's keys into a list in the map's
 * iteration order, and positions index those lists. Whenever the attribute map is non-null it
 * takes precedence over the brand map for both the count and the bound rows.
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
import com.bradano.entity.Brand;
import com.bradano.entity.Values;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoodsSelectAdapter extends BaseAdapter{
	Context context;
	Map<String, Values> map;
	/**
	 * A snapshot of the map's keys taken once in the constructor; keys added to the map later are
	 * not listed.
	 */
	List<String> keyList = new ArrayList<String>();
	
	Map<String, Brand> brandMap;
	List<String> brandKeyList = new ArrayList<String>();
	public GoodsSelectAdapter(Context context, Map<String, Values> map,
			Map<String, Brand> brandMap) {
		super();
		this.context = context;
		this.map = map;
		if ( map != null ) {
			for ( String string : map.keySet() ) {
				keyList.add( string );
			}
		}
		this.brandMap = brandMap;
		if ( brandMap != null ) {
			for ( String string : brandMap.keySet() ) {
				brandKeyList.add( string );
			}
		}
	}

	@Override
	public int getCount() {
		// At least one map must be non-null, or this throws NullPointerException.
		return map != null ? map.size() : brandMap.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the key string, not the entry; the attribute keys are used whenever any exist.
		return keyList.size() > 0 ? keyList.get( position ) : brandKeyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if ( convertView == null ) {
			convertView = LayoutInflater.from(context).inflate( R.layout.item_goods_select_2 , null);
			holder = new Holder();
			holder.select_name = (TextView)convertView.findViewById(R.id.select_name);
			holder.select_flag = (ImageView)convertView.findViewById(R.id.select_flag);
			convertView.setTag( holder );
		} else {
			holder = (Holder) convertView.getTag();
		}
		if ( map != null ) {
			holder.select_name.setText( map.get( keyList.get( position ) ).getAttr_value_name());
			// Only the exact string "1" shows the flag and any other value hides it; a null
			// checked value throws NullPointerException.
			if ( map.get( keyList.get(position) ).getChecked().equals("1") ) {
				holder.select_flag.setVisibility( View.VISIBLE );
			} else {
				holder.select_flag.setVisibility( View.GONE );
			}
		} else {
			holder.select_name.setText( brandMap.get( brandKeyList.get( position )).getBrand_name());
			if ( brandMap.get( brandKeyList.get(position) ).getChecked().equals("1") ) {
				holder.select_flag.setVisibility( View.VISIBLE );
			} else {
				holder.select_flag.setVisibility( View.GONE );
			}
		}
		return convertView;
	}
	static class Holder {
		TextView select_name;
		ImageView select_flag;
	}
}
