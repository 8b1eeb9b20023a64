/*
 * Binds a list of Bouns entries to item_bouns rows. The six text views of each row are cached in a
 * Holder stored as the row's tag, so recycled rows skip the findViewById lookups. Each bind writes
 * the type name, the amount prefixed with a yuan sign, the status, and the start date, end date
 * and minimum-amount limit with Chinese labels.
 */
package com.bradano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradano.bike.R;
import com.bradano.entity.Bouns;

import java.util.ArrayList;
import java.util.List;

public class BounsAdapter extends BaseAdapter {
	List<Bouns> list = new ArrayList<Bouns>();
	Context context;
	public BounsAdapter(Context context, List<Bouns> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the item id, so ids shift if entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == convertView) {
			// With a null parent, the XML root's layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bouns, null);
			holder = new Holder();
			holder.item_bouns_name = (TextView) convertView.findViewById(R.id.item_bouns_name);
			holder.item_bouns_money = (TextView) convertView.findViewById(R.id.item_bouns_money);
			holder.item_bouns_status = (TextView) convertView.findViewById(R.id.item_bouns_status);
			holder.item_use_startdate = (TextView) convertView.findViewById(R.id.item_use_startdate);
			holder.item_use_enddate = (TextView) convertView.findViewById(R.id.item_use_enddate);
			holder.item_bouns_limit = (TextView) convertView.findViewById(R.id.item_bouns_limit);
			convertView.setTag(holder);
		} else {
			// A reused row already carries its Holder, so its views are not looked up again.
			holder = (Holder) convertView.getTag();
		}
		// Every text field is rewritten on each bind, which keeps a recycled row from showing the
		// previous entry's values.
		holder.item_bouns_name.setText(list.get(position).getType_name());
		holder.item_bouns_money.setText("￥"+list.get(position).getType_money());
		holder.item_bouns_status.setText(list.get(position).getStatus());
		holder.item_use_startdate.setText("开始:"+list.get(position).getUse_startdate());
		holder.item_use_enddate.setText("结束:"+list.get(position).getUse_enddate());
		holder.item_bouns_limit.setText("限制最低金额:"+list.get(position).getMin_goods_amount());
		return convertView;
	}

	static class Holder {
		TextView item_bouns_name;
		TextView item_bouns_money;
		TextView item_bouns_status;
		TextView item_use_startdate;
		TextView item_use_enddate;
		TextView item_bouns_limit;
	}

}
