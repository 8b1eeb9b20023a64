/*
 * Lists the user's orders under three tabs. Each fetched order is sorted by its state string: the
 * value at statue[1] goes to orders2, the value at statue[3] goes to orders3, and every other
 * state goes to orders1. The tab handlers put a new OrderAdapter over the chosen bucket and record
 * the tab in the field flag. Tapping an order opens its detail screen. A result code of 1 from
 * that screen, or a tag-1 reply, clears all buckets and fetches the list again.
 */
package com.bradano.bike;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.OrderAdapter;
import com.bradano.entity.Order;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(click = "clickEvent", id = R.id.order_proress)
	TextView order_proress;
	@ViewInject(click = "clickEvent", id = R.id.order_success)
	TextView order_success;
	@ViewInject(click = "clickEvent", id = R.id.order_cancle)
	TextView order_cancle;
	@ViewInject(id = R.id.order_listview, itemClick = "listItemClick")
	ListView order_listview;

	OrderAdapter mAdapter;

	/**
	 * Buckets filled by onHttpSuccess: orders1 backs the in-progress tab, orders2 the cancelled
	 * tab and orders3 the completed tab. They are only ever appended to, so they must be cleared
	 * before each refetch or orders would appear twice.
	 */
	List<Order> orders = new ArrayList<Order>();
	List<Order> orders1 = new ArrayList<Order>();
	List<Order> orders2 = new ArrayList<Order>();
	List<Order> orders3 = new ArrayList<Order>();
	// 待付款 已取消 (待收货 待发货)、 (交易完成)
	private String[] statue = { "待付款", "已取消", "待收货", "交易完成", "待发货" };

	/**
	 * Tab currently shown: 1, 2 or 3, matching orders1, orders2 and orders3.
	 */
	int flag = 1;
	private int first = 1;
	public int listHistoryPos = 0;
	@SuppressLint("UseSparseArrays")
	Map<Integer, String> hashMap = new HashMap<Integer, String>();
	@SuppressLint("UseSparseArrays")
	Map<Integer, String> hashMap2 = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		topText.setText("我的订单");
		right.setVisibility(View.GONE);

		HttpHelper.getInstance(this, 0).getOrderList(
				UserHelper.getInstance(this).getSession());
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.order_proress:
			order_proress.setBackgroundColor(Color.parseColor("#ffffff"));
			order_cancle.setBackgroundColor(Color.parseColor("#EBEBEB"));
			order_success.setBackgroundColor(Color.parseColor("#EBEBEB"));
			// A new adapter is built on every tab switch, so mAdapter always backs the visible
			// list, and listItemClick reads the tapped order from it.
			mAdapter = new OrderAdapter(this, orders1);
			order_listview.setAdapter(mAdapter);
			flag = 1;
			break;
		case R.id.order_cancle:
			order_proress.setBackgroundColor(Color.parseColor("#EBEBEB"));
			order_cancle.setBackgroundColor(Color.parseColor("#ffffff"));
			order_success.setBackgroundColor(Color.parseColor("#EBEBEB"));
			mAdapter = new OrderAdapter(this, orders2);
			order_listview.setAdapter(mAdapter);
			flag = 2;
			break;
		case R.id.order_success:
			order_proress.setBackgroundColor(Color.parseColor("#EBEBEB"));
			order_cancle.setBackgroundColor(Color.parseColor("#EBEBEB"));
			order_success.setBackgroundColor(Color.parseColor("#ffffff"));
			mAdapter = new OrderAdapter(this, orders3);
			order_listview.setAdapter(mAdapter);
			flag = 3;
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long id) {

		Bundle bundle = new Bundle();
		// 列表按 pay_sn 合并, 按显示的条目取订单
		bundle.putString("id", ((Order) mAdapter.getItem(position)).getOrder_id());
		// Request code 0; the detail screen's result comes back through onActivityResult.
		openActivityForResult(OrderDetailActivity.class, 0, bundle);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 means the orders changed. All buckets are emptied and the view resets to
		// the in-progress tab. The full list is then fetched again under tag 0, and its reply
		// refills the empty buckets.
		if (resultCode == 1) {
			if (orders1.size() > 0) {
				orders1.clear();
			}
			if (orders2.size() > 0) {
				orders2.clear();
			}
			if (orders3.size() > 0) {
				orders3.clear();
			}
			mAdapter = new OrderAdapter(this, orders1);
			order_listview.setAdapter(mAdapter);
			order_proress.setBackgroundColor(Color.parseColor("#ffffff"));
			order_cancle.setBackgroundColor(Color.parseColor("#EBEBEB"));
			order_success.setBackgroundColor(Color.parseColor("#EBEBEB"));
			flag = 1;
			HttpHelper.getInstance(this, 0).getOrderList(
					UserHelper.getInstance(this).getSession());

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		first++;
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		// Here flag is the request tag, not the tab field it shadows; tag 1 shows the server
		// message and reloads by calling onActivityResult with result 1.
		try {
			if (flag == 1) {// 列表中确认收货
				showToast(this, new JsonParser().parse(t.toString()).getAsJsonObject().get("message").getAsString());
				onActivityResult(0, 1, null);
				return;
			}
			// Every other tag is parsed as an array of orders and sorted into the buckets, after
			// which the in-progress bucket is shown; an empty array shows the no-orders toast
			// instead.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
					.create();
			JsonArray jsonArray = new JsonParser().parse(t.toString())
					.getAsJsonArray();
			List<Order> orders = gson.fromJson(jsonArray.toString(),
					new TypeToken<List<Order>>() {
					}.getType());
			if (orders.size() > 0) {
				for (Order order : orders) {
					if (statue[1].equals(order.getOrder_state())) {
						orders2.add(order);
					} else if (statue[3].equals(order.getOrder_state())) {
						orders3.add(order);
					} else {
						orders1.add(order);
					}
				}
				mAdapter = new OrderAdapter(this, orders1);
				order_listview.setAdapter(mAdapter);

			} else {
				showToast(this, "暂无订单");
			}

		} catch (Exception e) {
			// A reply that fails to parse is printed and otherwise ignored.
			e.printStackTrace();
		}
	}
}
