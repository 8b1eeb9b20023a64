/*
 * Fills item_limit rows from a list of Index entries, showing a promotion image, the category name
 * and the promotion text. The image is loaded asynchronously by the shared Universal Image Loader
 * instance, using the application-wide display options, while the text is set directly. Row views
 * are recycled through a Holder kept in the view tag.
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
import com.bradano.entity.Index;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LimitAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor argument, so this empty list is never read; a null list passed
	 * in makes getCount throw.
	 */
	List<Index> mList = new ArrayList<Index>();
	Context context;
	/**
	 * The loader singleton must already be set up by the application before any row is bound.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public LimitAdapter(Context context, List<Index> mList) {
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
		// Inflates and caches the three child views only for new rows; recycled rows reuse the
		// Holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_limit, null);
			holder = new Holder();
			holder.item_limit_image = (ImageView) convertView
					.findViewById(R.id.item_limit_image);
			holder.item_limit_title = (TextView) convertView
					.findViewById(R.id.item_limit_title);
			holder.item_limit_content = (TextView) convertView
					.findViewById(R.id.item_limit_content);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The image URL is a fixed base plus the goods upload path plus the entry's images_promote
		// value, e.g. "a.jpg" gives the base followed by "data/upload/shop/store/goods/a.jpg".
		// Calling displayImage on each bind also replaces any load still pending for a recycled
		// view.
		imageLoader.displayImage("http://www.mall.example/"
				+ "data/upload/shop/store/goods/" + mList.get(position).getImages_promote(), holder.item_limit_image, UILApplication.options);
		holder.item_limit_title.setText(mList.get(position).getCat_name());
		holder.item_limit_content.setText(mList.get(position)
				.getAdvertise_promote());
		return convertView;
	}

	static class Holder {
		ImageView item_limit_image;
		TextView item_limit_title, item_limit_content;
	}
}
