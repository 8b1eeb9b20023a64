/*
 * Pager adapter for the product image carousel. Each page is an ImageView loaded from the URL at
 * its position. Tapping it opens FullPhotoActivity with the whole URL list and the tapped index.
 * The ImageView also serves as the page key for identity matching and removal.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradano.application.UILApplication;
import com.bradano.bike.FullPhotoActivity;
import com.bradano.bike.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情 -- 商品图片轮播, 点击查看大图
 */
public class ProductImageAdapter extends PagerAdapter {
	Activity context;
	List<String> mList = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ProductImageAdapter(Activity context, List<String> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_product_image, container, false);
		imageLoader.displayImage(mList.get(position), imageView, UILApplication.options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FullPhotoActivity.class);
				Bundle bundle = new Bundle();
				// A new ArrayList is built because putSerializable needs a Serializable type and
				// the List interface is not one; it also snapshots the URLs at tap time.
				bundle.putSerializable("photo", new ArrayList<String>(mList));
				// The page's own index is sent under "position", for example 2 for the third
				// image.
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
