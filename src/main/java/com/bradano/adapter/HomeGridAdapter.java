/*
 * Supplies a grid of goods, one cell per Goods item built from item_home_grid, showing its image
 * through the shared ImageLoader with UILApplication.options, its name, its price and market price
 * prefixed with ¥, and two optional voucher lines. getCount trims an odd-sized list to an even
 * count. getView recycles cells by keeping their child views in a Holder stored as the view's tag.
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

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter {
	List<Goods> mList = new ArrayList<Goods>();
	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public HomeGridAdapter(Context context, List<Goods> mList) {
		this.context = context;
		// Keeps the caller's list itself in place of the empty list from the field initializer, so
		// later changes to it appear once the grid is told the data changed.
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// Reports only an even number of cells: with 7 goods, 6 are shown and the last is never
		// displayed; with 1 good, none are.
		return mList.size() % 2 == 0 ? mList.size() : mList.size() - 1;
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
		// Child views are looked up only when a cell is first inflated; recycled cells get them
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_grid, null);
			holder = new Holder();
			holder.item_home_grid_image = (ImageView) convertView
					.findViewById(R.id.item_home_grid_image);
			holder.item_home_grid_text = (TextView) convertView
					.findViewById(R.id.item_home_grid_text);
			holder.item_home_grid_price = (TextView) convertView
					.findViewById(R.id.item_home_grid_price);
			holder.item_home_grid_price_2 = (TextView) convertView
					.findViewById(R.id.item_home_grid_price_2);
			holder.item_home_grid_cost = (TextView) convertView
					.findViewById(R.id.item_home_grid_cost);
			holder.item_home_grid_resume = (TextView) convertView
					.findViewById(R.id.item_home_grid_resume);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The goods image path is relative and gets the mall host prepended before loading.
		imageLoader.displayImage("http://www.mall.example/" + mList.get(position).getGoods_image(), holder.item_home_grid_image, UILApplication.options);
		holder.item_home_grid_text.setText(mList.get(position).getGoods_name());
		holder.item_home_grid_price.setText("¥"
				+ mList.get(position).getGoods_price());
		holder.item_home_grid_price_2.setText("¥"
				+ mList.get(position).getGoods_marketprice());
		// Only the exact text 0.00 hides a voucher line; the else branches clear the text so a
		// recycled cell never keeps the previous item's voucher.
		if (!mList.get(position).getConsume_price().equals("0.00")) {
			holder.item_home_grid_cost.setText("赠消费券:"
					+ mList.get(position).getConsume_price());
		} else {
			holder.item_home_grid_cost.setText("");
		}
		if (!mList.get(position).getService_price().equals("0.00")) {
			holder.item_home_grid_resume.setText("赠服务券:"
					+ mList.get(position).getService_price());
		} else {
			holder.item_home_grid_resume.setText("");
		}
		return convertView;
	}

	static class Holder {
		ImageView item_home_grid_image;
		TextView item_home_grid_text, item_home_grid_price,
				item_home_grid_price_2, item_home_grid_cost,
				item_home_grid_resume;
	}

}
