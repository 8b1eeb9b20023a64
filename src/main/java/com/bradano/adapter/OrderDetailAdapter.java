/*
 * Shows the goods of an order as item_order_detail rows, each with a product image, the goods name
 * and the quantity. Images load asynchronously through the shared Universal Image Loader with the
 * application's display options, from a path built from the store id and the image name. Rows are
 * recycled through a tagged Holder.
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
import com.bradano.entity.Cart;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	/**
	 * Overwritten by the constructor, so the adapter always works on the caller's list, which must
	 * be non-null.
	 */
	List<Cart> list = new ArrayList<Cart>();
	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public OrderDetailAdapter(Context context, List<Cart> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only new rows are inflated and have their views looked up; recycled ones get their
		// cached Holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_detail, null);
			holder = new Holder();
			holder.item_order_detail_image = (ImageView) convertView.findViewById(R.id.item_order_detail_image);
			holder.item_order_detail_text = (TextView) convertView.findViewById(R.id.item_order_detail_text);
			holder.item_order_detail_number = (TextView) convertView.findViewById(R.id.item_order_detail_number);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Images sit in a per-store folder under the goods upload path, e.g. store id 7 and image
		// "x.jpg" give the base followed by "data/upload/shop/store/goods/7/x.jpg".
		imageLoader.displayImage(
				"http://www.mall.example/" + "data/upload/shop/store/goods/"
						+ list.get(position).getStore_id() + "/" + list.get(position).getGoods_image(),
				holder.item_order_detail_image, UILApplication.options);
		holder.item_order_detail_text.setText(list.get(position).getGoods_name());
		// The quantity gets an "X" prefix, so 3 shows as "X3".
		holder.item_order_detail_number.setText("X" + list.get(position).getGoods_num());
		return convertView;
	}

	static class Holder {
		ImageView item_order_detail_image;
		TextView item_order_detail_text, item_order_detail_number;
	}
}
