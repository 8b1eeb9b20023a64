/*
 * List adapter for product rows, also the base of the history list. Each row shows a goods image,
 * name and price. Views are inflated once and rebound from a Holder in the tag. The image URL is
 * assembled from a fixed upload prefix plus the store id and the image file name.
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
import com.bradano.entity.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品列表
 */
public class ProductListAdapter extends BaseAdapter {
	List<Goods> mList;
	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ProductListAdapter(Context context, List<Goods> mList) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_list, null);
			holder = new Holder();
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Goods goods = mList.get(position);
		// The URL is prefix + store id + "/" + image name; for store id 12 and image a.jpg, the
		// path ends in "12/a.jpg".
		imageLoader.displayImage("http://shop.example/data/upload/shop/store/goods//" + goods.getStore_id() + "/"
				+ goods.getGoods_image(), holder.goods_image, UILApplication.options);
		holder.goods_name.setText(goods.getGoods_name());
		// The price string is shown as returned with a yen sign prepended, so 99.00 becomes
		// ¥99.00.
		holder.goods_price.setText("¥" + goods.getGoods_price());
		return convertView;
	}

	static class Holder {
		ImageView goods_image;
		TextView goods_name, goods_price;
	}
}
