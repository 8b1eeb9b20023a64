/*
 * Lists Pois entries by title in item_maps rows and opens ShopMessageActivity for an entry when
 * its location text is tapped. The tapped entry is passed as a Serializable extra, so the activity
 * gets its data from the intent and not from this adapter. Row views are recycled through a Holder
 * kept in the view tag.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.bike.ShopMessageActivity;
import com.bradano.entity.Pois;

import java.util.List;

public class MapsAdapter extends BaseAdapter {
	/**
	 * Held as an Activity so startActivity launches from an activity context and no new-task flag
	 * is needed.
	 */
	Activity context;
	List<Pois> mList;

	public MapsAdapter(Activity context, List<Pois> mList) {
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
		// A final copy of the position, so the anonymous listener can capture it.
		final int location = position;
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_maps, null);
			holder = new Holder();
			holder.item_map_image = (ImageView) convertView
					.findViewById(R.id.item_map_image);
			holder.item_map_text = (TextView) convertView
					.findViewById(R.id.item_map_text);
			holder.item_map_location = (TextView) convertView
					.findViewById(R.id.item_map_location);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.item_map_text.setText(mList.get(position).getTitle());
		// The listener is set again on every bind, so a recycled row opens the entry it now shows
		// and not the one it showed before.
		holder.item_map_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopMessageActivity.class);
				Bundle bundle = new Bundle();
				// Sent under the key "pois"; the receiving activity must read the same key.
				bundle.putSerializable("pois", mList.get(location));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class Holder {
		ImageView item_map_image;
		TextView item_map_text, item_map_location;
	}

}
