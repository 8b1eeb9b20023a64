/*
 * Binds a list of Address entries to item_address rows, reusing inflated rows through a Holder
 * stored as each row's tag. An address whose is_default is "1" gets a dark background with white
 * text, and any other address gets a white background. When flag is true, each row shows a
 * checkbox. Checking it hands that address back to the hosting Activity as its result and closes
 * it, but only if the address's city id equals AddressActivity.city_id.
 */
package com.bradano.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.bradano.bike.AddressActivity;
import com.bradano.bike.BaseActivity;
import com.bradano.bike.R;
import com.bradano.entity.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
	Activity context;
	List<Address> mList = new ArrayList<Address>();
	/**
	 * Chosen by the caller: true shows a selection checkbox on every row, false hides it.
	 */
	boolean flag = false;
	public AddressAdapter(Activity context, List<Address> mList,boolean flag) {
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
		// The row position doubles as the item id, so ids are not stable if the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		final int location = position;
		if (convertView == null) {
			// Inflating with a null parent means the root layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address, null);
			holder = new Holder();
			holder.address_name = (TextView) convertView.findViewById(R.id.address_name);
			holder.address_phone = (TextView) convertView.findViewById(R.id.address_phone);
			holder.address_detail = (TextView) convertView.findViewById(R.id.address_detail);
			holder.item_address_view = convertView.findViewById(R.id.item_address_view);
			holder.item_address_check = (CheckBox) convertView.findViewById(R.id.item_address_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both branches set every color because a recycled row keeps whatever colors its previous
		// address gave it.
		if (mList.get(position).getIs_default().equals("1")) {
			holder.address_name.setTextColor(Color.parseColor("#ffffff"));
			holder.address_phone.setTextColor(Color.parseColor("#ffffff"));
			holder.address_detail.setTextColor(Color.parseColor("#ffffff"));
			holder.item_address_view.setBackgroundColor(Color.parseColor("#5D6B85"));
		} else {
			holder.address_name.setTextColor(Color.parseColor("#000000"));
			holder.address_phone.setTextColor(Color.parseColor("#ABABAB"));
			holder.address_detail.setTextColor(Color.parseColor("#ABABAB"));
			holder.item_address_view.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
		if(flag){
			holder.item_address_check.setVisibility(View.VISIBLE);
		}else {
			holder.item_address_check.setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind, so a recycled checkbox acts on the address now
		// shown, not the one it held before.
		holder.item_address_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(mList.get(location).getCity_id().equals(AddressActivity.city_id)){
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("address", mList.get(location));
						intent.putExtras(bundle);
						// The caller receives result code 1 with the Address under the "address"
						// key, then this Activity finishes.
						context.setResult(1, intent);
						context.finish();
					}else{
						BaseActivity.showToast(context, "请返回商品页面重新选择配送区域");
						// Unchecking fires this listener again with isChecked false, which the
						// outer if ignores, so there is no loop.
						buttonView.setChecked(false);
					}
				}
			}
		});
		
		holder.address_name.setText(mList.get(position).getTrue_name());
		holder.address_phone.setText(mList.get(position).getMob_phone());
		// The detail line is the area info and the street address joined by a single space.
		holder.address_detail.setText(mList.get(position).getArea_info() + " " + mList.get(position).getAddress());

		return convertView;
	}

	static class Holder {
		TextView address_name;
		TextView address_phone;
		TextView address_detail;
		View item_address_view;
		CheckBox item_address_check;
	}

}
