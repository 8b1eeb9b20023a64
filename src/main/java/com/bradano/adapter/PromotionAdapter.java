/*
 * Shows recommended goods from a map keyed by string, each row with an image, name and price.
 * Tapping a row opens ProductDetailActivity with that goods id. The map's keys are copied into
 * keyList once in the constructor, and every position resolves as map.get(keyList.get(position)),
 * so row order is the map's key order at that moment. Rows are recycled through a Holder in the
 * view's tag.
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.bike.ProductDetailActivity;
import com.bradano.bike.R;
import com.bradano.entity.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共--商品详情---推荐
 */
public class PromotionAdapter extends BaseAdapter {
	Map<String, Goods> map = new HashMap<String, Goods>();
	/**
	 * Fixes the order of positions and is built only in the constructor.
	 */
	List<String> keyList = new ArrayList<String>();
	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public PromotionAdapter(Context context, Map<String, Goods> map) {
		this.context = context;
		this.map = map;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_product_promotion, null);
			holder = new Holder();
			holder.product_promotion_view  = convertView.findViewById(R.id.product_promotion_view);
			holder.promotion_image = (ImageView) convertView
					.findViewById(R.id.promotion_image);
			holder.promotion_name = (TextView) convertView
					.findViewById(R.id.promotion_name);
			holder.promotion_price = (TextView) convertView
					.findViewById(R.id.promotion_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The image is loaded by the shared ImageLoader with the app-wide display options.
		imageLoader.displayImage(map.get(keyList.get(position))
				.getGoods_image(), holder.promotion_image,
				UILApplication.options);
		holder.promotion_name.setText(map.get(keyList.get(position))
				.getGoods_name());
		// The price is prefixed with the yuan sign, so a price of "99.00" shows as "￥99.00".
		holder.promotion_price.setText("￥"
				+ map.get(keyList.get(position)).getGoods_price());
		// A new listener is set on every bind, so a recycled row opens the goods at its current
		// position rather than the one it first showed.
		holder.product_promotion_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key", map.get(keyList.get(position)).getGoods_id());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class Holder {
		ImageView promotion_image;
		TextView promotion_name, promotion_price;
		View product_promotion_view;
	}

}
