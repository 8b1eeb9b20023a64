/*
 * Lists service-shop addresses with contact, phone, company name and combined address, plus an
 * optional checkbox on each row for choosing one. Checking a box hands the chosen ShopAddrress
 * back to the hosting Activity as its result and closes it. Because setResult is used, the result
 * only reaches a caller that started this Activity for a result.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.entity.ShopAddrress;

import java.util.ArrayList;
import java.util.List;

public class ShopAddressAdapter extends BaseAdapter {

	Activity context;
	List<ShopAddrress> mList = new ArrayList<ShopAddrress>();
	
	/**
	 * When true, each row shows its checkbox; when false the checkbox is GONE and no row can be
	 * picked.
	 */
	boolean flag = false;
	
	public ShopAddressAdapter(Activity context,List<ShopAddrress> mList,boolean flag) {
		super();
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
	
	static class Holder{
		TextView shop_address_contact;
		TextView shop_address_phone;
		TextView shop_address_name;
		TextView shop_address_detail;
		View item_address_view;
		CheckBox item_address_check;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Final copy of position captured by the checkbox listener below, so the listener reads
		// the row it was bound for.
		final int location = position;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_address, null);
			holder = new Holder();
			holder.shop_address_contact = (TextView) convertView.findViewById(R.id.shop_address_contact);
			holder.shop_address_phone = (TextView) convertView.findViewById(R.id.shop_address_phone);
			holder.shop_address_name = (TextView) convertView.findViewById(R.id.shop_address_name);
			holder.shop_address_detail = (TextView) convertView.findViewById(R.id.shop_address_detail);
			holder.item_address_view = convertView.findViewById(R.id.item_address_view);
			holder.item_address_check = (CheckBox) convertView.findViewById(R.id.item_address_check);
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		
		if(flag){
			holder.item_address_check.setVisibility(View.VISIBLE);
		}
		else {
			holder.item_address_check.setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind. Since rows are recycled, setting it here keeps a
		// reused checkbox tied to its current position rather than an earlier one.
		holder.item_address_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking does nothing; only checking a box ends the screen.
				if(isChecked){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The shop is passed under the key shop_address with result code 2. finish
					// then returns control to the Activity that started this one.
					bundle.putSerializable("shop_address", mList.get(location));
					intent.putExtras(bundle);
					context.setResult(2, intent);
					context.finish();
				}
			}
		});
		
		holder.shop_address_contact.setText(mList.get(position).getContacts_name());
		holder.shop_address_phone.setText(mList.get(position).getContacts_phone());
		holder.shop_address_name.setText(mList.get(position).getCompany_name());
		// Address and detail are joined with a single space; through string concatenation, a null
		// part shows as the text null.
		holder.shop_address_detail.setText(mList.get(position).getCompany_address() + " " + mList.get(position).getCompany_address_detail());
		
		return convertView;
	}

}
