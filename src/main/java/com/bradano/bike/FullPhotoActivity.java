/*
 * Shows a swipeable full-screen gallery of image paths passed in the launching intent, opening at
 * a chosen page. onCreate reads the "photo" list and "position" extras, gives the list to a
 * FullImageAdapter on the ViewPager, links the PageIndicator to that pager and then moves to the
 * start page; back closes the screen, and pausing drops the image loader's memory cache.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bradano.adapter.FullImageAdapter;
import com.bradano.widget.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class FullPhotoActivity extends BaseActivity {
	@ViewInject(id = R.id.indicator)
	PageIndicator indicator;
	@ViewInject(id = R.id.fullscreen_viewpager)
	ViewPager viewPager;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	List<String> mList = new ArrayList<String>();
	FullImageAdapter mAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_photo);
		topText.setText("图片浏览");
		// The right-hand button is shared by the layout but has no role in this screen.
		right.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mList = (List<String>) bundle.getSerializable("photo");
			// A missing "position" extra reads as 0, so the pager then opens on the first image.
			int position = bundle.getInt("position");
			mAdapter = new FullImageAdapter(FullPhotoActivity.this, mList);
			viewPager.setAdapter(mAdapter);
			// The indicator is attached and refreshed only after the pager has its adapter.
			indicator.setViewPager(viewPager);
			indicator.notifyDataSetChanged();
			viewPager.setCurrentItem(position);
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the shared loader's memory cache on every pause releases decoded images
		// whenever the screen is left or covered.
		imageLoader.clearMemoryCache();
	}

}
