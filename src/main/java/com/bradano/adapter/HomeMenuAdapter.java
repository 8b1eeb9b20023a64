/*
 * Supplies the home menu grid from a map of Banner entries, one cell per entry showing its gc_name
 * and its icon loaded through the shared ImageLoader. The constructor copies the map's keys into
 * keyList so a position can be turned into a key. getItem and getView both look entries up through
 * that list, and cells are recycled through a Holder tag.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.bike.R;
import com.bradano.entity.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeMenuAdapter extends BaseAdapter {
	Map<String, Banner> map = new LinkedHashMap<String, Banner>();
	Context context;
	List<String> keyList = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public HomeMenuAdapter(Context context, Map<String, Banner> tops) {
		this.context = context;
		map = tops;
		// keyList is a one-time snapshot in the map's iteration order; if the map gains entries
		// later, getCount grows but keyList does not, so the extra positions have no key.
		for (String string : map.keySet()) {
			keyList.add(string);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid_1, null);
			holder = new Holder();

			holder.home_menu_image = (ImageView) convertView.findViewById(R.id.home_menu_image);
			holder.home_menu_text = (TextView) convertView.findViewById(R.id.home_menu_text);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.home_menu_text.setText(map.get(keyList.get(position)).getGc_name());
		// The icon path is relative, so the mall host is prepended.
		imageLoader.displayImage("http://www.mall.example/" + map.get(keyList.get(position)).getIcon(), holder.home_menu_image,
				UILApplication.options);
		return convertView;
	}

	static class Holder {
		ImageView home_menu_image;
		TextView home_menu_text;
	}
}
