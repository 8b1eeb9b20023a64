/*
 * Pager adapter for full-screen image browsing. Each page inflates a photo layout and loads the
 * URL at its position into the inner ImageView. The returned root view is what gets added to the
 * pager container and later removed from it.
 */
package com.bradano.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradano.application.UILApplication;
import com.bradano.bike.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览 -- 全屏图片
 */
public class FullImageAdapter extends PagerAdapter {
	Context context;
	/**
	 * The empty list is only a default; the constructor replaces it with the caller's list, whose
	 * size drives getCount.
	 */
	List<String> mList = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public FullImageAdapter(Context context, List<String> mList) {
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
		View view = LayoutInflater.from(context).inflate(R.layout.item_full_photo, container, false);
		ImageView item_photo_image = (ImageView) view.findViewById(R.id.item_photo_image);
		imageLoader.displayImage(mList.get(position), item_photo_image, UILApplication.options);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
