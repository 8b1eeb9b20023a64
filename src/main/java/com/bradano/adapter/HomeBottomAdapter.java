/*
 * List adapter for home-page brand recommendations, backed by a map of banners. The map keys are
 * copied into keyList once in the constructor. Each position looks up its banner through that
 * list, then loads the banner picture into a recycled row.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradano.application.UILApplication;
import com.bradano.bike.R;
import com.bradano.entity.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页品牌推荐
 */
public class HomeBottomAdapter extends BaseAdapter {
	Map<String, Banner> map;
	Context context;
	/**
	 * Position i means the i-th key in the order the key set iterated at construction; keys added
	 * to the map later are not copied here.
	 */
	List<String> keyList = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public HomeBottomAdapter(Context context, Map<String, Banner> map) {
		this.context = context;
		this.map = map;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bottoms, null);
			holder = new Holder();
			holder.item_bottoms_image = (ImageView) convertView.findViewById(R.id.item_bottoms_image);
			convertView.setTag(holder);
		} else {
			// A recycled row carries its Holder in the tag, so only the image is rebound.
			holder = (Holder) convertView.getTag();
		}
		imageLoader.displayImage(map.get(keyList.get(position)).getPic(), holder.item_bottoms_image,
				UILApplication.options);
		return convertView;
	}

	static class Holder {
		ImageView item_bottoms_image;
	}
}
