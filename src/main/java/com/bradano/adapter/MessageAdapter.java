/*
 * List adapter for the user's message list. Each row binds a message's image, name, time and
 * content. Its right-hand view is forced to the width given at construction on every bind, so rows
 * keep the same right area whether freshly inflated or recycled through the Holder in the tag.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.bike.R;
import com.bradano.entity.Message;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的 ---- 信息列表
 */
public class MessageAdapter extends BaseAdapter {
	List<Message> mList = new ArrayList<Message>();
	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Pixel width applied to each row's right-hand view; it stays zero unless the constructor sets
	 * it.
	 */
	int mRightWidth = 0;

	public MessageAdapter(Context context, List<Message> mList, int rightWidth) {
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
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder = new Holder();
			holder.message_right = convertView.findViewById(R.id.message_right);
			holder.message_image = (ImageView) convertView.findViewById(R.id.message_image);
			holder.message_name = (TextView) convertView.findViewById(R.id.message_name);
			holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
			holder.message_content = (TextView) convertView.findViewById(R.id.message_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Reapplied on every call rather than only at inflation, with the height matching the row;
		// a width of 0 collapses the right view.
		holder.message_right.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		// The image loads asynchronously through the shared loader, using the app-wide display
		// options.
		imageLoader.displayImage(mList.get(position).getImage(), holder.message_image, UILApplication.options);
		holder.message_name.setText(mList.get(position).getName());
		holder.message_time.setText(mList.get(position).getTime());
		holder.message_content.setText(mList.get(position).getContent());
		return convertView;
	}

	static class Holder {
		View message_right;
		ImageView message_image;
		TextView message_name, message_time, message_content;
	}
}
