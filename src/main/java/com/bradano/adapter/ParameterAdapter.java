/*
 * Each row shows a comment's member name, its time formatted from a numeric timestamp string, and
 * its text. Views are inflated once and rebound through a Holder kept in the row's tag.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.entity.Comment;
import com.bradano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝贝详情 -- 评论列表
 */
public class ParameterAdapter extends BaseAdapter {
	Context context;
	List<Comment> mList = new ArrayList<Comment>();

	public ParameterAdapter(Context context, List<Comment> mList) {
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
		if (convertView == null) {
			// Inflating with a null parent means the XML root's layout parameters are not resolved
			// against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_parameter, null);
			holder = new Holder();
			holder.item_comment_name = (TextView) convertView.findViewById(R.id.item_comment_name);
			holder.item_comment_time = (TextView) convertView.findViewById(R.id.item_comment_time);
			holder.item_comment_content = (TextView) convertView.findViewById(R.id.item_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.item_comment_name.setText(mList.get(position).getMember_name());
		// add_time arrives as a string and is parsed to a long before Utils.getStringFromLong
		// formats it; a null or non-numeric value makes parseLong throw NumberFormatException, so
		// getView fails for that row.
		holder.item_comment_time.setText(Utils.getStringFromLong(Long.parseLong(mList.get(position).getAdd_time())));
		holder.item_comment_content.setText(mList.get(position).getContent());
		return convertView;
	}

	static class Holder {
		TextView item_comment_name, item_comment_time, item_comment_content;
	}
}
