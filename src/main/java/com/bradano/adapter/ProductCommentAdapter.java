/*
 * Renders comment rows for either a product's comments or the member's own comments, chosen by
 * flag. Each call inflates a new item_comment_product view and hides all five star images, then
 * shows as many stars as the score. It fills in the name, time and text, and loads up to two
 * comment photos through the shared ImageLoader with UILApplication.options. When flag is non-zero
 * and a goods name exists, that name is shown, and tapping it opens ProductDetailActivity for the
 * goods id.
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
import com.bradano.entity.ProductComment;
import com.bradano.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共 -- 商品评论列表
 */
public class ProductCommentAdapter extends BaseAdapter {
	List<ProductComment> mList = new ArrayList<ProductComment>();
	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * With 0 the adapter shows product comments. Any other value also shows the commented goods
	 * name, linked to its detail page.
	 */
	int flag = 0;

	/**
	 * flag : 0 ---- 商品评论 flag : 1 ---- 我的评论
	 * 
	 * @param context
	 * @param mList
	 * @param flag
	 */
	public ProductCommentAdapter(Context context, List<ProductComment> mList,
			int flag) {
		this.context = context;
		this.mList = mList;
		this.flag = flag;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated every time, so no visibility state carries over
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_comment_product, null);
		Holder holder = new Holder();
		holder.product_comment_name = (TextView) convertView
				.findViewById(R.id.product_comment_name);
		holder.product_comment_time = (TextView) convertView
				.findViewById(R.id.product_comment_time);
		holder.product_comment_content = (TextView) convertView
				.findViewById(R.id.product_comment_content);
		holder.product_comment_image_1 = (ImageView) convertView
				.findViewById(R.id.product_comment_image_1);
		holder.product_comment_image_2 = (ImageView) convertView
				.findViewById(R.id.product_comment_image_2);
		holder.product_comment_image_3 = (ImageView) convertView
				.findViewById(R.id.product_comment_image_3);
		holder.product_comment_image_4 = (ImageView) convertView
				.findViewById(R.id.product_comment_image_4);
		holder.product_comment_image_5 = (ImageView) convertView
				.findViewById(R.id.product_comment_image_5);
		holder.item_comment_image1 = (ImageView) convertView
				.findViewById(R.id.item_comment_image1);
		holder.item_comment_image2 = (ImageView) convertView
				.findViewById(R.id.item_comment_image2);
		holder.item_comment_image = convertView
				.findViewById(R.id.item_comment_image);
		holder.item_comment_product = (TextView) convertView
				.findViewById(R.id.item_comment_product);
		convertView.setTag(holder);

		// Holds the star views in order, so a score of N can reveal the first N.
		List<ImageView> imageViews = new ArrayList<ImageView>();
		imageViews.add(holder.product_comment_image_1);
		imageViews.add(holder.product_comment_image_2);
		imageViews.add(holder.product_comment_image_3);
		imageViews.add(holder.product_comment_image_4);
		imageViews.add(holder.product_comment_image_5);
		// All stars start hidden, and the score loop below turns back on only the ones needed.
		for (ImageView imageView : imageViews) {
			imageView.setVisibility(View.GONE);
		}

		
		// Drops the last "@" and everything after it, so "a@b@c" shows as "a@b" and a name without
		// "@" is shown whole.
		holder.product_comment_name.setText(mList.get(position)
				.getGeval_frommembername().replaceAll("@[^@]*$", ""));
		// geval_addtime must be numeric text, or Long.parseLong throws NumberFormatException.
		holder.product_comment_time.setText(Utils
				.getStringFromLong(Long.parseLong(mList.get(position)
						.getGeval_addtime())));
		holder.product_comment_content.setText(mList.get(position)
				.getGeval_content());
		// With flag 0 the product label is never touched, so it keeps the visibility the layout
		// gives it.
		if (flag != 0
				&& mList.get(position).getGeval_goodsname() != null) {
			holder.item_comment_product.setVisibility(View.VISIBLE);
			holder.item_comment_product.setText(mList.get(position)
					.getGeval_goodsname());
			holder.item_comment_product.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is final and captured, so the tap uses the goods id of the row this
					// view was built for.
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", mList.get(position)
							.getGeval_goodsid());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
		// A score of 3 makes stars 1 to 3 visible and leaves stars 4 and 5 hidden.
		for (int i = 0; i < mList.get(position).getGeval_scores(); i++) {
			imageViews.get(i).setVisibility(View.VISIBLE);
		}
		// A null image list leaves the photo container as inflated, while an empty list hides it.
		if (mList.get(position).getGeval_image()!=null) {
			if (mList.get(position).getGeval_image().size()>0) {
				holder.item_comment_image.setVisibility(View.VISIBLE);
				// One photo fills only the first slot. Two or more photos fill both slots with the
				// first two URLs, and any further photos are not shown.
				if (mList.get(position).getGeval_image().size()==1) {
					holder.item_comment_image1.setVisibility(View.VISIBLE);
					imageLoader.displayImage(mList.get(position).getGeval_image().get(0),
							holder.item_comment_image1, UILApplication.options);
				}else {
					holder.item_comment_image1.setVisibility(View.VISIBLE);
					holder.item_comment_image2.setVisibility(View.VISIBLE);
					imageLoader.displayImage(mList.get(position).getGeval_image().get(0),
							holder.item_comment_image1, UILApplication.options);
					imageLoader.displayImage(mList.get(position).getGeval_image().get(1),
							holder.item_comment_image2, UILApplication.options);
				}
			} else {
				holder.item_comment_image.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static class Holder {
		TextView product_comment_name, product_comment_time,
				product_comment_content;
		ImageView product_comment_image_1, product_comment_image_2,
				product_comment_image_3, product_comment_image_4,
				product_comment_image_5;
		ImageView item_comment_image1, item_comment_image2;
		TextView item_comment_product;
		View item_comment_image;
	}

}
