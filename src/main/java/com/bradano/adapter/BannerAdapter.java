/*
 * Pager adapter for the home banner. Each page is an ImageView loaded from the banner's picture
 * URL, and a banner with a non-empty id opens the product detail screen when tapped. The ImageView
 * itself is the page key, which is why isViewFromObject compares by identity and destroyItem
 * removes that same object.
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradano.application.UILApplication;
import com.bradano.bike.ProductDetailActivity;
import com.bradano.bike.R;
import com.bradano.entity.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页轮播图
 */
public class BannerAdapter extends PagerAdapter {
	Context context;
	List<Banner> mList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public BannerAdapter(Context context, List<Banner> mList) {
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
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
		final Banner banner = mList.get(position);
		imageLoader.displayImage(banner.getPic(), imageView, UILApplication.options);
		// 有商品id的广告点击进入商品详情
		if (banner.getId() != null && !banner.getId().equals("")) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProductDetailActivity.class);
					intent.putExtra("key", banner.getId());
					context.startActivity(intent);
				}
			});
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
