/*
 * Binds a list of collected goods to rows that each have a content area and a right-side area of
 * fixed width. getView fills in the goods image, name and price from each Collect entry's goods
 * and sets the right area's width to the value given to the constructor. Taps on the right area
 * are passed, with the row position, to the listener registered through
 * setOnRightItemClickListener, if one is set.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.bike.R;
import com.bradano.entity.Collect;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter{
	List<Collect> mList = new ArrayList<Collect>();
	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Pixel width applied to every row's right-side area on each bind.
	 */
	int mRightWidth = 0;
	/**
	 * Null until setOnRightItemClickListener is called; taps before then are ignored.
	 */
	private onRightItemClickListener mListener = null; 
	public CollectAdapter( Context context, List<Collect> mList, int rightWidth ) {
		super();
		this.context = context;
		this.mList = mList;
		mRightWidth = rightWidth;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get( position );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Captured by the click listener below, which reports the position of this bind; a
		// recycled view gets a new listener with its new position.
		int location = position;
		if ( convertView == null ) {
			convertView = LayoutInflater.from(context).inflate( R.layout.item_collect , null );
			holder = new Holder();
			holder.collect_left = (LinearLayout) convertView.findViewById(R.id.collect_left);
			holder.collect_right = (RelativeLayout) convertView.findViewById(R.id.collect_right);
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.goods_click = (TextView) convertView.findViewById(R.id.goods_click);
			holder.goods_is_promote = (ImageView) convertView.findViewById(R.id.goods_is_promote);
			holder.goods_is_shipping = (ImageView) convertView.findViewById(R.id.goods_is_shipping);
			holder.goods_is_favor = (ImageView) convertView.findViewById(R.id.goods_is_favor);
			convertView.setTag( holder );
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Width from the constructor with height filling the row, set on every bind so each row,
		// new or recycled, gets it.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);  
		holder.collect_right.setLayoutParams(lp2);  
		// The image URL is a fixed upload base followed by the goods' store id, a slash and the
		// goods image name.
		imageLoader.displayImage("http://shop.example/data/upload/shop/store/goods//"
				+ mList.get( position ).getGoods().getStore_id() + "/" + mList.get( position ).getGoods().getGoods_image(), 
				holder.goods_image, UILApplication.options);
		holder.goods_name.setText( mList.get( position ).getGoods().getGoods_name());
		// The price is shown as the raw value with a yen sign prefixed.
		holder.goods_price.setText( "¥"+mList.get( position ).getGoods().getGoods_price());
		holder.collect_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ( mListener != null ) {
					mListener.onRightItemClick( v, location );
				}
			}
		});
		return convertView;
	}
	public void setOnRightItemClickListener(onRightItemClickListener listener){
		mListener = listener;
	}
	public interface onRightItemClickListener {
		public void onRightItemClick(View v,int position);
	}

	static class Holder {
		LinearLayout collect_left;
		RelativeLayout collect_right;
		ImageView goods_image;
		TextView goods_name, goods_price,goods_click;
		ImageView goods_is_promote,goods_is_shipping,goods_is_favor;
	}
}
