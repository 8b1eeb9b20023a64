/*
 * Binds a list of Order entries to rows of the item_order_2 layout, showing each order's goods
 * image, goods name and quantity prefixed with "X". getView reuses recycled rows through a Holder
 * kept as the view's tag, so view lookups run only when a row is first inflated. Tapping a row
 * opens OrderDetailActivity for that order.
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
import com.bradano.bike.OrderDetailActivity;
import com.bradano.bike.R;
import com.bradano.entity.Order;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的---订单----二级页面
 */
public class OrderTwoAdapter extends BaseAdapter {
	/**
	 * The empty list is replaced by the constructor argument, which is kept by reference rather
	 * than copied.
	 */
	List<Order> mList = new ArrayList<Order>();
	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public OrderTwoAdapter(Context context, List<Order> mList) {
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
		// The row's position serves as its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflates and looks up child views only when there is no recycled row to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_2, null);
			holder = new Holder();
			holder.order_shop_image_2 = (ImageView) convertView
					.findViewById(R.id.order_shop_image_2);
			holder.shop_cart_notes_2 = (TextView) convertView
					.findViewById(R.id.shop_cart_notes_2);
			holder.order_list_number_2 = (TextView) convertView
					.findViewById(R.id.order_list_number_2);
			holder.item_order_2_view = convertView
					.findViewById(R.id.item_order_2_view);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// ImageLoader fills the image view with the shared display options from UILApplication.
		imageLoader.displayImage(mList.get(position).getGoods_image(),
				holder.order_shop_image_2, UILApplication.options);
		holder.shop_cart_notes_2.setText(mList.get(position).getGoods_name());
		holder.order_list_number_2.setText("X"
				+ mList.get(position).getTotal_goods());
		// A new listener is set on every bind, so a recycled row opens the order now at its
		// position.
		holder.item_order_2_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", mList.get(position).getOrder_id());
				// Sends "flag" as false along with the order id.
				bundle.putBoolean("flag", false);
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views so later binds skip findViewById.
	 */
	static class Holder {
		ImageView order_shop_image_2;
		TextView shop_cart_notes_2;
		TextView order_list_number_2;
		View item_order_2_view;

	}

}
