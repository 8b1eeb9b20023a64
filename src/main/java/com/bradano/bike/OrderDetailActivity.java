/*
 * Shows one order's details and lets the user pay, cancel, confirm receipt or review it. The order
 * id arrives in the intent extras, and every server call goes through HttpHelper with a request
 * flag that comes back to onHttpSuccess to choose the parsing branch: 0 loads details, 1 confirms
 * receipt, 2 fetches cancel reasons and 3 submits a cancellation. The detail response fills the
 * views and sets the visibility and text of the action buttons from state_desc. clickEvent then
 * dispatches on that button text, so the strings set in onHttpSuccess decide what a tap does.
 * After a successful change the details are fetched again and result code 1 is set for the caller.
 */
package com.bradano.bike;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.OrderDetailAdapter;
import com.bradano.bike.wxapi.WXPayActivity;
import com.bradano.entity.Cart;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.bradano.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * The injection annotations bind view ids to fields and route clicks to methods named by
	 * string, so renaming clickEvent or listItemClick silently breaks these bindings.
	 */
	@ViewInject(id = R.id.order_detail_listview, itemClick = "listItemClick")
	ListView order_detail_listview;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;

	@ViewInject(id = R.id.order_detail_consignee)
	TextView order_detail_consignee;
	@ViewInject(id = R.id.order_detail_address)
	TextView order_detail_address;
	@ViewInject(id = R.id.order_detail_phone)
	TextView order_detail_phone;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.order_detail_sn)
	TextView order_detail_sn;
	@ViewInject(id = R.id.order_detail_time)
	TextView order_detail_time;
	@ViewInject(id = R.id.order_detail_money)
	TextView order_detail_money;
	@ViewInject(id = R.id.order_detail_pay)
	TextView order_detail_pay;
	@ViewInject(id = R.id.order_detail_pay_1)
	TextView order_detail_pay_1;
	@ViewInject(id = R.id.order_detail_pay_all_money)
	TextView order_detail_pay_all_money;
	@ViewInject(click = "clickEvent", id = R.id.order_detail_pay_select)
	View order_detail_pay_select;
	@ViewInject(id = R.id.order_detail_number)
	TextView order_detail_number;
	@ViewInject(id = R.id.order_detail_bonus)
	TextView order_detail_bonus;
	@ViewInject(id = R.id.order_detail_statues)
	TextView order_detail_statues;
	@ViewInject(id = R.id.order_detail_integral_money)
	TextView order_detail_integral_money;
	@ViewInject(id = R.id.order_detail_shipping_fee)
	TextView order_detail_shipping_fee;
	@ViewInject(click = "clickEvent", id = R.id.order_detail_pay_button)
	Button order_detail_pay_button;
	OrderDetailAdapter mAdapter;
	/**
	 * Order id read from the extras; when it is null, onCreate sends no detail request and the
	 * views stay empty.
	 */
	String id = null;
	String consignee = null;
	String state_desc = null;
	/**
	 * Replaced as a whole on every detail response; listItemClick indexes into whichever list was
	 * loaded last.
	 */
	List<Cart> mList = new ArrayList<Cart>();
	private String order_sn;
	private String pay_sn;
	/**
	 * Matched exactly against the server's state_desc: index 0 awaits payment, 1 is cancelled, 2
	 * awaits receipt and 3 is complete. Index 4 (awaiting shipment) is never compared, so it falls
	 * to the last branch, which hides every action.
	 */
	private String[] statue = { "待付款", "已取消", "待收货", "交易完成", "待发货" };
	/**
	 * After a detail response this holds the amount still due, formatted to two decimals, and it
	 * is sent as pay_money.
	 */
	String order_amount = null;

	@ViewInject(click = "clickEvent", id = R.id.order_detail_cancle_button)
	TextView order_detail_cancle_button;

	@ViewInject(id = R.id.order_detail_cancle_view)
	View order_detail_cancle_view;
	@ViewInject(id = R.id.order_detail_pay_view)
	View order_detail_pay_view;
	/**
	 * Taken from the "flag" extra and true by default; when false, an unpaid order shows neither
	 * the pay nor the cancel view.
	 */
	boolean market = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		topText.setText("订单详情");
		// The right button stays hidden until a state branch shows it; its initial text "取消" picks
		// the cancel path in clickEvent.
		right.setVisibility(View.GONE);
		right.setText("取消");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
			market = bundle.getBoolean("flag", true);
			if (id != null) {
				// Flag 0 sends the response to the detail-parsing branch of onHttpSuccess.
				HttpHelper.getInstance(OrderDetailActivity.this, 0)
						.getOrderDetail(
								id,
								UserHelper.getInstance(OrderDetailActivity.this)
										.getSession());

			}
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.order_detail_pay_select:
			openActivityForResult(PaySelectActivity.class, 0, null);
			break;
		case R.id.right:

			// The action is picked by comparing the button's current text with the labels that
			// onHttpSuccess sets for each state.
			if (right.getText().equals("取消")) {
				if (id != null) {
					// Flag 2 expects a cancel_reason list in the reply, which opens the reason
					// picker; the cancellation itself is sent from showListView with flag 3.
					HttpHelper.getInstance(OrderDetailActivity.this, 2)
							.changeOrder(
									"1",
									id,
									UserHelper.getInstance(
											OrderDetailActivity.this)
											.getSession());
				}
			} else if (right.getText().equals("评价")) {
				Bundle bundle = new Bundle();
				bundle.putString("order_id", id);
				openActivity(CommentActivity.class, bundle);
			} else if (right.getText().equals("确认")) {
				// Flag 1 reply: on success the details are fetched again, and the message is
				// toasted either way.
				HttpHelper.getInstance(OrderDetailActivity.this, 1)
						.changeOrder(
								"2",
								id,
								UserHelper.getInstance(OrderDetailActivity.this)
										.getSession());
			}

			break;
		case R.id.order_detail_pay_button:
			// These comparisons must match the spaced labels exactly; text that matches none of
			// them makes the tap do nothing.
			if (order_detail_pay_button.getText().toString().equals("立 即 支 付")) {
				Bundle bundle = new Bundle();
				bundle.putString("pay_name", "易骑商城订单");
				bundle.putString("pay_money", order_amount);
				bundle.putString("pay_sn", pay_sn);
				// The payment screen is chosen from the method text that onActivityResult wrote;
				// any other text opens nothing.
				if (order_detail_pay.getText().toString().trim().equals("支付宝")) {
					openActivityForResult(AlipayActivity.class, 0, bundle);
				} else if (order_detail_pay.getText().toString().trim()
						.equals("微信支付")) {
					openActivityForResult(WXPayActivity.class, 0, bundle);

				}
			}
			else if (order_detail_pay_button.getText().toString().equals("立 即 评 价")) {
				Bundle bundle = new Bundle();
				bundle.putString("order_id", id);
				openActivityForResult(CommentActivity.class, 0, bundle);
			}
			else if(order_detail_pay_button.getText().toString().equals("确 认 收 货")){
				HttpHelper.getInstance(OrderDetailActivity.this, 1)
				.changeOrder(
						"2",
						id,
						UserHelper.getInstance(OrderDetailActivity.this)
								.getSession());
			}
			break;
		// Sends the same request as the right button's cancel path, so it also opens the reason
		// picker.
		case R.id.order_detail_cancle_button:
			HttpHelper.getInstance(OrderDetailActivity.this, 2).changeOrder(
					"1",
					id,
					UserHelper.getInstance(OrderDetailActivity.this)
							.getSession());
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// Position indexes the goods list from the latest detail response and passes that item's
		// goods id as "key".
		bundle.putString("key", mList.get(position).getGoods_id());
		openActivity(ProductDetailActivity.class, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from a child screen reloads the order, while 100 and 99 only set the
		// method text that the pay button reads later.
		if (resultCode == 1) {
			HttpHelper.getInstance(OrderDetailActivity.this, 0).getOrderDetail(
					id,
					UserHelper.getInstance(OrderDetailActivity.this)
							.getSession());
		} else if (resultCode == 100) {
			order_detail_pay.setText("支付宝");
		} else if (resultCode == 99) {
			order_detail_pay.setText("微信支付");
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		// Any parse failure, such as a missing field or a non-string value, lands in the catch
		// below and leaves the views partly filled.
		try {

			if (flag == 0) {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd hh:mm:ss").create();
				// The same response text is parsed again for each path; the goods array and the
				// order_info object come from the same message.order_info node.
				JsonArray jsonArray = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").getAsJsonObject()
						.get("order_info").getAsJsonObject()
						.get("extend_order_goods").getAsJsonArray();
				JsonObject jsonObject = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").getAsJsonObject()
						.get("order_info").getAsJsonObject();

				// Each entry of extend_order_goods becomes a Cart, and the adapter is rebuilt on
				// every reload.
				mList = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<Cart>>() {
						}.getType());
				mAdapter = new OrderDetailAdapter(this, mList);
				order_detail_listview.setAdapter(mAdapter);
				order_sn = jsonObject.get("order_sn").getAsString();
				pay_sn = jsonObject.get("pay_sn").getAsString();

				String add_time = jsonObject.get("add_time").getAsString();
				consignee = jsonObject.get("extend_order_common")
						.getAsJsonObject().get("reciver_name").getAsString();
				order_amount = jsonObject.get("order_amount").getAsString();

				String goods_amount = jsonObject.get("goods_amount")
						.getAsString();
				String pd_amount = jsonObject.get("pd_amount").getAsString();
				String consume_amount = jsonObject.get("consume_amount")
						.getAsString();
				state_desc = jsonObject.get("state_desc").getAsString();
				String shipping_fee = jsonObject.get("shipping_fee")
						.getAsString();
				String evaluation_state = jsonObject.get("evaluation_state")
						.getAsString();

				String phone = jsonObject.get("extend_order_common")
						.getAsJsonObject().get("reciver_info").getAsJsonObject()
						.get("phone").getAsString();
				String address = jsonObject.get("extend_order_common")
						.getAsJsonObject().get("reciver_info").getAsJsonObject()
						.get("address").getAsString();
				// Amount still due: order amount minus the consume and pd amounts
				try {
					// Example: order_amount "100.00", consume_amount "10" and pd_amount "5.5" give
					// money 15.5, so order_amount becomes "84.50". If any value fails to parse,
					// order_amount keeps the raw server string.
					double money = Double.parseDouble(consume_amount)
							+ Double.parseDouble(pd_amount);
					order_amount = String.format("%.2f",
							Double.parseDouble(order_amount) - money);
				} catch (Exception e) {
				}
				order_detail_consignee.setText(consignee);
				order_detail_address.setText(address);
				order_detail_phone.setText(phone);

				order_detail_sn.setText(order_sn);
				// add_time must be a numeric string; a non-number throws, and every later view
				// stays unset.
				order_detail_time.setText(Utils.getStringFromLong(Long
						.parseLong(add_time)));
				order_detail_money.setText("￥" + order_amount);
				// Counts the goods entries, not the sum of their quantities.
				order_detail_number.setText(jsonArray.size() + "件");
				order_detail_pay_1.setText("￥" + goods_amount);
				order_detail_pay_all_money.setText("￥" + order_amount);

				order_detail_statues.setText(state_desc);
				order_detail_integral_money.setText(pd_amount);
				order_detail_bonus.setText(consume_amount);
				order_detail_shipping_fee.setText(shipping_fee);

				if (statue[1].equals(state_desc)) {
					order_detail_pay_view.setVisibility(View.GONE);
					order_detail_cancle_view.setVisibility(View.GONE);

				} else if (statue[0].equals(state_desc)) {
					// An unpaid order shows the pay and cancel views only when market is true.
					if (market) {
						order_detail_pay_view.setVisibility(View.VISIBLE);
						order_detail_cancle_view.setVisibility(View.VISIBLE);
					}else {
						order_detail_pay_view.setVisibility(View.GONE);
						order_detail_cancle_view.setVisibility(View.GONE);
					}
					

				} else if (statue[3].equals(state_desc)) {
					// An evaluation_state of "0" turns on the review action in both buttons; any
					// other value shows the greyed "已 评 价" label, which clickEvent does not
					// handle.
					if (evaluation_state.equals("0")) {
						right.setVisibility(View.VISIBLE);
						order_detail_pay_view.setVisibility(View.VISIBLE);
						right.setText("评价");
						order_detail_pay_button.setText("立 即 评 价");
					} else {
						order_detail_pay_button.setText("已 评 价");
						right.setVisibility(View.GONE);
						order_detail_pay_button.setBackgroundColor(Color.parseColor("#cccccc"));
					}

				} else if (statue[2].equals(state_desc)) {
					// Awaiting receipt: both buttons become confirm actions, and cancelling is
					// hidden.
					right.setVisibility(View.VISIBLE);
					order_detail_pay_view.setVisibility(View.VISIBLE);
					order_detail_cancle_view.setVisibility(View.GONE);

					right.setText("确认");
					order_detail_pay_button.setText("确 认 收 货");
				} else {
					// Any state_desc not matched above, including "待发货", hides every action.
					right.setVisibility(View.GONE);
					order_detail_pay_view.setVisibility(View.GONE);
					order_detail_cancle_view.setVisibility(View.GONE);
				}

			} else if (flag == 1) {
				// error "0" counts as success; the server message is toasted whether or not the
				// call succeeded.
				String error = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("error").getAsString();
				String message = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").getAsString();
				if (error.equals("0")) {
					HttpHelper.getInstance(OrderDetailActivity.this, 0)
							.getOrderDetail(
									id,
									UserHelper.getInstance(
											OrderDetailActivity.this)
											.getSession());
					// Result code 1 tells the calling activity that the order changed.
					setResult(1);
				}
				showToast(OrderDetailActivity.this, message);
			} else if (flag == 2) {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd hh:mm:ss").create();
				// The cancel_reason array of strings fills the reason picker.
				JsonArray jsonArray = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("cancel_reason").getAsJsonArray();
				// This local list shadows the mList field, so the goods list is not touched.
				final List<String> mList = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<String>>() {
						}.getType());
				showListView(mList);
			} else if (flag == 3) {
				String error = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("error").getAsString();
				String message = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").getAsString();
				// error "0" counts as success; on success a fixed cancel message is toasted
				// instead of the server message.
				if (error.equals("0")) {
					HttpHelper.getInstance(OrderDetailActivity.this, 0)
							.getOrderDetail(
									id,
									UserHelper.getInstance(
											OrderDetailActivity.this)
											.getSession());
					setResult(1);
					showToast(OrderDetailActivity.this, "取消订单成功");
				} else {
					showToast(OrderDetailActivity.this, message);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a cancelable dialog that lists the cancel reasons; picking one dismisses the dialog
	 * and submits that reason with flag 3.
	 */
	private void showListView(final List<String> mList) {
		View v = LayoutInflater.from(OrderDetailActivity.this).inflate(
				R.layout.prodcut_comment_listview, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view3);
		ListView listView = (ListView) v.findViewById(R.id.listview);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
				OrderDetailActivity.this, R.layout.spinner_textview, mList);
		listView.setAdapter(mAdapter);

		final Dialog loadingDialog = new Dialog(OrderDetailActivity.this,
				R.style.loading_dialog);

		loadingDialog.setCancelable(true);
		// The dialog content is the dialog_view3 layout found inside the inflated view, so
		// exit_cancle and the list are looked up in that same view tree.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingDialog.show();
		TextView exit_cancle = (TextView) v.findViewById(R.id.exit_cancle);
		exit_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				loadingDialog.dismiss();
				// OrderDetailActivity.this.id is needed because the onItemClick parameter named id
				// hides the order id field.
				HttpHelper.getInstance(OrderDetailActivity.this, 3)
						.confirmCancle(
								OrderDetailActivity.this.id,
								mList.get(position),
								UserHelper.getInstance(OrderDetailActivity.this)
										.getSession());
			}
		});

	}

}
