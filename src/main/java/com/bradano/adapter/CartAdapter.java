/*
 * Binds the items of one cart group to swipeable rows and keeps a shared total-price label
 * current. Each row shows an item's image, name, price and count. Its checkbox writes into the
 * item's check flag and calls notifyDataSetChanged, which sums price times count over every
 * checked item in the whole group map, not just this list, before redrawing. Tapping the left part
 * opens the product detail screen and tapping the count opens a NumberDialog. Tapping the right
 * part reports the row index to a registered listener.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.bike.ProductDetailActivity;
import com.bradano.bike.R;
import com.bradano.entity.Cart;
import com.bradano.widget.NumberDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends BaseAdapter {
	Context context;

	List<String> keyList = new ArrayList<String>();

	/**
	 * Width in pixels given to each row's right part; the value -1 also hides the checkbox and
	 * skips binding the left and count taps.
	 */
	int mRightWidth = 0;
	List<Cart> mList = new ArrayList<Cart>();

	/**
	 * mList holds the rows shown here, while map holds every group so the total covers all of
	 * them.
	 */
	public CartAdapter(Context context, List<Cart> mList, int mRightWidth, TextView shop_cart_all_money,TextView shop_cart_check_number,Map<String, List<Cart>> map) {
		this.context = context;
		this.mRightWidth = mRightWidth;
		this.shop_cart_all_money = shop_cart_all_money;
		this.shop_cart_check_number = shop_cart_check_number;
		this.mList = mList;
		this.map = map;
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
	public void notifyDataSetChanged() {
		// Recomputed from scratch on every call. Price is parsed as a double and count as an int,
		// so non-numeric text throws. For example, checked items at "12.5" x "2" and "3" x "1"
		// give 28.0, shown as "￥28.0".
		double money = 0;
		for (List<Cart> carts : map.values()) {
			for (Cart cart : carts) {
				if(cart.check){
					money = money + Double.parseDouble(cart.getGoods_price())*Integer.parseInt(cart.getGoods_num());
				}
			}
		}
		shop_cart_all_money.setText("￥" + money);
		// The total label is set before the list redraws.
		super.notifyDataSetChanged();
	}

	Map<String, List<Cart>> map = new LinkedHashMap<String, List<Cart>>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	TextView shop_cart_all_money;
	TextView shop_cart_check_number;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final int location = position;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_cart, null);
			holder = new Holder();
			holder.cart_left = (FrameLayout) convertView.findViewById(R.id.cart_left);
			holder.cart_right = (RelativeLayout) convertView.findViewById(R.id.cart_right);
			holder.shop_cart_check = (CheckBox) convertView.findViewById(R.id.shop_cart_check);
			holder.shop_cart_image = (ImageView) convertView.findViewById(R.id.shop_cart_image);
			holder.shop_cart_notes = (TextView) convertView.findViewById(R.id.shop_cart_notes);
			holder.shop_cart_is_promote = (ImageView) convertView.findViewById(R.id.shop_cart_is_promote);
			holder.shop_cart_price = (TextView) convertView.findViewById(R.id.shop_cart_price);
			holder.shop_cart_number = (TextView) convertView.findViewById(R.id.shop_cart_number);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.cart_right.setLayoutParams(lp2);

		// The image path is kept in the view's tag, so a recycled row that already shows this
		// image skips another load.
		if (!mList.get(position).getGoods_image().equals(holder.shop_cart_image.getTag())) {
			holder.shop_cart_image.setTag(mList.get(position).getGoods_image());
			imageLoader.displayImage("http://www.shop-images.example/" + mList.get(position).getGoods_image(),holder.shop_cart_image, UILApplication.options);
		}
		
		holder.shop_cart_notes.setText(mList.get(position).getGoods_name());
		holder.shop_cart_price.setText("￥"+mList.get(position).getGoods_price());
		holder.shop_cart_number.setText(mList.get(position).getGoods_num());
		

		// Attached before the checked state is restored below, so that restore also fires it; the
		// listener then writes the same value back into the item and recomputes the total.
		holder.shop_cart_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mList.get(location).check = true;
				}else {
					mList.get(location).check = false;
				}
				notifyDataSetChanged();
			}
		});
		
		// With mRightWidth of -1 the checkbox is hidden and the left and count listeners are not
		// set in this call.
		if (mRightWidth == -1) {
			holder.shop_cart_check.setVisibility(View.GONE);
		} else {
			holder.shop_cart_check.setVisibility(View.VISIBLE);
			if (mList.get(position).check) {
				holder.shop_cart_check.setChecked(true);
			} else if (!mList.get(position).check) {
				holder.shop_cart_check.setChecked(false);
			}
			
			//跳转到商品详情
			holder.cart_left.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The product id is passed under the key "key" for the detail screen.
					Intent intent = new Intent(context,ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", mList.get(location).getGoods_id());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			
			//弹出对话框
			holder.shop_cart_number.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog gets the item, this adapter and the total views so it can change
					// the count and refresh them. The context must be an Activity whose layout
					// contains shop_cart_main, as the cast and lookup require.
					NumberDialog dialog = new NumberDialog(context,mList.get(location),CartAdapter.this,shop_cart_all_money,shop_cart_check_number,mList,mList.get(location).getGoods_num());
					dialog.showAtLocation(((Activity) context).findViewById(R.id.shop_cart_main), Gravity.CENTER, 0, 0);
				}
			});
			
		}

		// Bound on every row whatever mRightWidth is; it does nothing until a listener is set.
		holder.cart_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, location);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Reports which row's right part was tapped, as an index into mList.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	private onRightItemClickListener mListener = null;

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Caches the looked-up child views in the row's tag.
	 */
	static class Holder {
		FrameLayout cart_left;
		RelativeLayout cart_right;
		CheckBox shop_cart_check;
		ImageView shop_cart_image;
		TextView shop_cart_notes;
		ImageView shop_cart_is_promote;
		TextView shop_cart_price;
		TextView shop_cart_number;
	}

}
