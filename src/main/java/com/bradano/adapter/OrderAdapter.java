/*
 * Lists a user's orders with one row per pay_sn, choosing among five row layouts by order state.
 * The constructor keeps every order in allOrders and only the first order of each pay_sn in mList,
 * recording later duplicates in repeatedPaySn. getItemViewType uses that map to mark an
 * awaiting-payment order whose pay_sn is shared as a merged-payment row. getView fills each row
 * and wires its bottom button to pay through AlipayActivity, open CommentActivity, or confirm
 * receipt through HttpHelper.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.bike.AlipayActivity;
import com.bradano.bike.CommentActivity;
import com.bradano.bike.R;
import com.bradano.entity.Order;
import com.bradano.http.HttpHelper;
import com.bradano.http.HttpResponseImp;
import com.bradano.http.UserHelper;
import com.bradano.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter {
	List<Order> mList = new ArrayList<Order>();
	Activity context;
	/**
	 * Compared with getOrder_state(): awaiting payment, cancelled, awaiting receipt, completed,
	 * awaiting shipment; only indexes 0, 2 and 3 pick a view type.
	 */
	private String[] states = new String[] { "待付款", "已取消", "待收货", "交易完成",
			"待发货" };
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@SuppressLint("UseSparseArrays")
	Map<Integer, String> firstPaySn = new HashMap<Integer, String>();

	@SuppressLint("UseSparseArrays")
	Map<Integer, String> repeatedPaySn = new HashMap<Integer, String>();

	List<Order> allOrders = new ArrayList<Order>();

	public OrderAdapter(Activity context, List<Order> mList) {
		this.context = context;
		this.allOrders = mList;
		// 去除重复pay_sn的条目
		for (int i = 0; i < mList.size(); i++) {
			// Deduplicates with a linear containsValue scan: for pay_sn values A, B, A the rows
			// are orders 0 and 1, firstPaySn is {0:A, 1:B} and repeatedPaySn is {2:A}.
			if (!firstPaySn.containsValue(mList.get(i).getPay_sn())) {
				firstPaySn.put(i, mList.get(i).getPay_sn());
				this.mList.add(mList.get(i));
			} else {
				repeatedPaySn.put(i, mList.get(i).getPay_sn());
			}
		}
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
	public int getItemViewType(int position) {
		// Awaiting payment gives 4 when its pay_sn is shared and 0 otherwise; completed gives 1,
		// awaiting receipt 2, and any other state, such as cancelled, gives 3.
		return states[0].equals(mList.get(position).getOrder_state()) ? (repeatedPaySn
				.containsValue(mList.get(position).getPay_sn()) ? 4 : 0)
				: (states[3].equals(mList.get(position).getOrder_state()) ? 1
						: (states[2]
								.equals(mList.get(position).getOrder_state()) ? 2
								: 3));
	}

	@Override
	public int getViewTypeCount() {
		// Must match the types 0 to 4 above; the ListView reuses a convertView only for the same
		// type, so type 3 can hide the button without the other branches restoring it.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copy captured by the click listeners so each acts on the row it was bound for.
		final int location = position;
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);
			holder = new Holder();
			holder.order_shop_image = (ImageView) convertView
					.findViewById(R.id.order_shop_image);
			holder.order_confirm_time = (TextView) convertView
					.findViewById(R.id.order_confirm_time);
			holder.order_list_money = (TextView) convertView
					.findViewById(R.id.order_list_money);
			holder.shop_cart_notes = (TextView) convertView
					.findViewById(R.id.shop_cart_notes);
			holder.order_list_number = (TextView) convertView
					.findViewById(R.id.order_list_number);
			holder.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.item_order_bottom = (TextView) convertView
					.findViewById(R.id.item_order_bottom);
			holder.item_order_one = convertView
					.findViewById(R.id.item_order_one);
			holder.item_order_listview = (ListView) convertView
					.findViewById(R.id.item_order_listview);
			holder.item_order_next = (ImageView) convertView
					.findViewById(R.id.item_order_next);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Merged-payment row: the single-goods area and arrow are hidden and a nested ListView
		// shows every order sharing this pay_sn.
		if (getItemViewType(position) == 4) {
			holder.item_order_bottom.setText("合并支付");
			holder.item_order_next.setVisibility(View.GONE);

			// add_time must be a numeric string, or Long.parseLong throws NumberFormatException.
			holder.order_confirm_time.setText(Utils
					.getStringFromLong(Long.parseLong(mList.get(position)
							.getAdd_time())));
			holder.order_status.setText(mList.get(position).getOrder_state());
			holder.item_order_one.setVisibility(View.GONE);
			holder.item_order_listview.setVisibility(View.VISIBLE);
			List<Order> orders = new ArrayList<Order>();
			for (Order order : allOrders) {
				if (mList.get(location).getPay_sn().equals(order.getPay_sn())) {
					orders.add(order);
				}
			}
			OrderTwoAdapter mAdapter = new OrderTwoAdapter(context, orders);
			holder.item_order_listview.setAdapter(mAdapter);
			// The displayed total sums order_amount over the group: orders of 30.00 and 20.50 show
			// ￥50.50.
			double money = 0;
			for (Order order : allOrders) {
				if (mList.get(position).getPay_sn().equals(order.getPay_sn())) {
					money += Double.parseDouble(order.getOrder_amount());
				}
			}
			holder.order_list_money.setText("￥"
					+ String.format("%.2f", money));
			// 立即支付
			holder.item_order_bottom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AlipayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("pay_name", "易骑商城订单");
					double money = 0;
					for (Order order : allOrders) {
						if (mList.get(location).getPay_sn().equals(order.getPay_sn())) {
							// The charged amount subtracts consume_amount and pd_amount per order:
							// 30.00-5.00-0 plus 20.50-0-2.50 sends 43.00.
							money += Double.parseDouble(order.getOrder_amount()) 
									- Double.parseDouble(order.getConsume_amount()) 
									- Double.parseDouble(order.getPd_amount());
						}
					}
					bundle.putString("pay_money", String.format("%.2f", money));
					bundle.putString("pay_sn", mList.get(location).getPay_sn());
					intent.putExtras(bundle);
					// Request code 0 hands the payment result back to the hosting Activity's
					// onActivityResult.
					context.startActivityForResult(intent, 0);
				}
			});
		} else {
			holder.item_order_next.setVisibility(View.VISIBLE);
			holder.order_confirm_time.setText(Utils
					.getStringFromLong(Long.parseLong(mList.get(position)
							.getAdd_time())));
			holder.order_list_money.setText("￥"
					+ mList.get(position).getOrder_amount());
			imageLoader.displayImage(
					mList.get(position).getGoods_image(),
					holder.order_shop_image, UILApplication.options);
			holder.shop_cart_notes.setText(mList.get(position)
					.getGoods_name());
			holder.order_list_number.setText("X"
					+ mList.get(position).getTotal_goods());
			holder.order_status.setText(mList.get(position).getOrder_state());

			if (getItemViewType(position) == 0) {
				holder.item_order_bottom.setText("立即支付");
				// 立即支付
				holder.item_order_bottom
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										AlipayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("pay_name", "易骑商城订单");
								// Single-order payment sends order_amount minus pd_amount and
								// consume_amount: 100.00 with 10.00 and 5.00 deducted sends 85.00.
								double money = Double.parseDouble(mList
										.get(location).getPd_amount())
										+ Double.parseDouble(mList.get(location)
												.getConsume_amount());
								bundle.putString(
										"pay_money",
										String.format("%.2f",
												Double.parseDouble(mList.get(
														location)
														.getOrder_amount())
														- money));
								bundle.putString("pay_sn", mList.get(location)
										.getPay_sn());
								intent.putExtras(bundle);
								context.startActivityForResult(intent, 0);
							}
						});
			} else if (getItemViewType(position) == 1) {
				// False shows the grey 已评价 label with no listener; true shows the 评价 button,
				// resetting the background because a recycled view may still carry the grey one.
				if (mList.get(location).isIf_evaluation() == false) {
					holder.item_order_bottom.setText("已评价");
					holder.item_order_bottom.setBackgroundColor(Color
							.parseColor("#cccccc"));
					holder.item_order_bottom.setOnClickListener(null);
				} else {
					holder.item_order_bottom.setText("评价");
					holder.item_order_bottom.setBackgroundResource(0);
					// 评价
					holder.item_order_bottom
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,
											CommentActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("order_id", mList.get(
											location).getOrder_id());
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
							});
				}
			} else if (getItemViewType(position) == 2) {
				holder.item_order_bottom.setText("确认收货");
				holder.item_order_bottom.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// context is cast at click time, so the hosting Activity must implement
						// HttpResponseImp or this throws ClassCastException.
						HttpHelper.getInstance((HttpResponseImp) context, 1).changeOrder("2", mList.get(location).getOrder_id(), UserHelper.getInstance(context).getSession());
					}
				});
			} else if (getItemViewType(position) == 3) {
				holder.item_order_bottom.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	static class Holder {
		ImageView order_shop_image, item_order_next;
		TextView shop_cart_notes, order_list_money, order_confirm_time,
				order_list_number, order_status, item_order_bottom;
		ListView item_order_listview;
		View item_order_one;

	}
}
